package com.oplus.aiunit.core.data

import com.oplus.aiunit.core.ParamPackage

/**
 * 配置基类，用户可以根据自己的需求配置不同的性能
 *
 * @hide
 */
abstract class Parameters {
    /**
     * 转换成 ParamPackage 对象
     *
     * @return ParamPackage 对象
     */
    abstract fun applyParam(): ParamPackage?

    /**
     * 复制
     *
     * @return 自身
     */
    open fun clone(): Parameters {
        // Returns this same instance, not a copy, so changes through the result alter the original
        // unless a subclass overrides clone.
        return this
    }

    companion object {
        /**
         * 可配置的 CPU 计算能力
         */
        const val PERFORMANCE_CPU: Int = 0

        /**
         * 可配置的 GPU 计算能力
         */
        const val PERFORMANCE_GPU: Int = 1
    }
}
