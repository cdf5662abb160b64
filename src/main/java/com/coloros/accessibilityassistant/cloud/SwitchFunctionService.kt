/*
 * Declares a config service whose call returns an observable list of SwitchFunctionKVEntity
 * records.
 */
package com.coloros.accessibilityassistant.cloud

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.observable.Observable

@Keep
interface SwitchFunctionService {
    fun getSwitchFunctionData(): Observable<List<SwitchFunctionKVEntity>>
}
