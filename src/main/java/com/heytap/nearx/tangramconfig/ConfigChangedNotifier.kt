/*
 * Tells an entity provider that a config changed, passing the trace's id, version and path.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isSuccess
import kotlin.jvm.functions.Function1

private class ConfigChangedNotifier(
    private val configTrace: ConfigTrace,
    private val provider: EntityProvider<out Any>
) : Function1<Int, Unit> {

    /**
     * The state argument is ignored. The check uses the state stored in configTrace at call time,
     * so it notifies only when isExist or isSuccess accepts that state.
     */
    override fun invoke(state: Int) {
        if (isExist(configTrace.state) || isSuccess(configTrace.state)) {
            provider.onConfigChanged(
                configTrace.configId,
                configTrace.configVersion,
                configTrace.configPath
            )
        }
    }
}
