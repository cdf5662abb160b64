/*
 * Client contract: initKit takes a parameter and a callback, and release frees resources.
 */
package com.oplus.ai.sdk.multimodal.common

import com.oplus.ai.sdk.multimodal.callback.KitInitCallback
import com.oplus.ai.sdk.multimodal.model.KitInitParam

public interface ClientInterface {

    /**
     * 初始化
     */
    public fun initKit(param: KitInitParam, callback: KitInitCallback)

    /**
     * 资源释放
     */
    public fun release()
}
