/*
 * A builder the OCS Api can use to create an OcsClient, with no API options.
 */
package com.oplus.aiunit.auth

import android.content.Context
import android.os.Looper

import com.oplus.ocs.base.common.api.Api
import com.oplus.ocs.base.internal.ClientSettings

class OcsClientBuilder : Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
    override fun buildClient(
        context: Context, looper: Looper, clientSettings: ClientSettings,
        options: Api.ApiOptions.NoOptions?
    ): Api.Client {
        // Client settings and options are ignored, so only the context and looper reach OcsClient.
        return OcsClient(context, looper)
    }
}
