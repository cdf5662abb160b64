/*
 * Declares a config service whose call returns an observable list of SwitchAppEntity records.
 */
package com.coloros.accessibilityassistant.cloud

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.observable.Observable

@Keep
interface IKVEntityService {
    fun getSwitchAppData(): Observable<List<SwitchAppEntity>>
}
