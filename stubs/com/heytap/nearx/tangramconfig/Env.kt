/*
 * Stand-in for the cloud-config SDK enum com.heytap.nearx.tangramconfig.Env: which server
 * environment the configs come from.
 */
package com.heytap.nearx.tangramconfig

enum class Env { RELEASE, TEST }
