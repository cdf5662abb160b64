package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import android.os.Bundle

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.utils.GsonUtil
import com.oplus.unified.summary.sdk.process.EntityCombination

/**
 * 实体组合数据的包装类，包含实体组合结果和本地总结文本。
 *
 * @property data EntityCombination对象，为可空类型。
 * @property localSummaryText 本地总结文本，默认为空字符串。
 * @property code 结果码，默认为0。
 * @property message 错误信息，默认为null。
 */
@Keep
class EntityCombinationData(var data: EntityCombination? = null) {
    // 本地总结文本，默认为空字符串
    var localSummaryText = ""

    // 结果码，默认为0
    var code = 0

    // 错误信息，默认为null
    var message: String? = null

    /**
     * 检查错误码是否存在，即code是否不等于0。
     *
     * @return Boolean 如果存在错误码返回true，否则返回false。
     */
    val errorCode: Boolean get() = code != 0

    /**
     * 检查操作是否成功，即code是否等于0。
     *
     * @return Boolean 如果操作成功返回true，否则返回false。
     */
    val isSuccess: Boolean get() = code == 0

    /**
     * 将当前数据转换为Bundle格式。
     *
     * @return Bundle 包含实体组合数据和本地总结文本的Bundle对象，data为空时返回null。
     */
    fun toNoteData(): Bundle? = data?.run {
        // The Bundle holds the serialized EntityCombination and the local summary text, which may
        // be empty.
        Bundle().apply {
            // this@run is the EntityCombination. A plain this inside apply would be the Bundle.
            putString("entityCombination", GsonUtil.toJson3(this@run))
            putString("summaryResultTxt", localSummaryText)
        }
    }
}
