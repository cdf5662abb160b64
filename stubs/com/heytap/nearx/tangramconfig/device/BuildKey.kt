/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.device.BuildKey: what
 * tells one controller from another (product and environment).
 */
package com.heytap.nearx.tangramconfig.device

import com.heytap.nearx.tangramconfig.Env

data class BuildKey(val productId: String, val env: Env)
