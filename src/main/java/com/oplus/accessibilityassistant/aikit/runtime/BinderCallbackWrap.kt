package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback

/**
 * 客户端注册的kit服务回调数据类
 */
data class BinderCallbackWrap(
    // 客户端回调
    var callBack: ISummaryKitServiceCallback? = null,
    // 注册的kit名称
    var kitNameSet: HashSet<String>? = HashSet<String>(),
    // 创建时间
    var createTime: Long = 0L,
    // 注册回调时间
    var callBackRegisterTime: Long = 0L,
    // 刷新时间, 包括注册
    var refreshTime: Long = 0L,
    )
