package com.oplus.aiunit.common.result

//规则数据：密码规则、平台类型与提供方
data class RuleVO(var pwdRules: MutableList<String?>? = null, var platformType: Int = 0, var supplier: String = "")
