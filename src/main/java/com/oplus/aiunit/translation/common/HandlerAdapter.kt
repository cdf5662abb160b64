package com.oplus.aiunit.translation.common

import com.oplus.aiunit.core.FramePackage

/**
 * 由于一个detector可能同时为多个组件服务，因此在处理来自detector的事件时需要模ITransmit，ITransmit用来处理接收到Detector抛出的数据。
 *
 * @see ITransmit
 */
interface HandlerAdapter {

    /**
     * 解析调用结果
     *
     * @param framePackage 包含了本次任务中用户的输入信息
     * @param result       本次任务的结果，由各自组件自行判断结果类型进行解析,如果没有结果则传递null
     * @param clientKey    业务请求端指定的key值
     * @param <T>          预期返回值的类型
     */
    fun <T> handleResult(framePackage: FramePackage?, result: T?, clientKey: String?)
}
