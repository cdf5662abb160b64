package com.oplus.aiunit.translation.common

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger

/**
 * 由于一个detector可能同时为多个组件服务，因此在处理来自detector的事件时需要区模ITransmit以及handlerAdapter
 *
 * 1. ITransmit用来处理接收到Detector抛出的数据
 * 2. handlerAdapter用来将ITransmit操作管控到各自的组件上
 */
interface ITransmit {

    /**
     * 对于create接口收到的任务进行缓存
     *
     * @param framePackage 包含了本次任务中用户的输入信息
     * @param input        本次任务输入的数据，具体类型由各公共组件的设计决定
     * @param clientKey    业务请求端指定的key值
     * @param <T>          预期输入值的类型 TODO：暂时没有统一如何约束该范型类用户实际传递的 TODO：类型与预期返回值类型的绑定
     * @return 如果内部报错则返回报错的内容
     */
    fun <T> handleInput(
        framePackage: T?, input: T?, clientKey: String?, iAIMessenger: IAIMessenger?
    ): String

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
