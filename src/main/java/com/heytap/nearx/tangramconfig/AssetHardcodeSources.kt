/*
 * Reads the named app asset fully into a byte array and closes the stream after the read.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.nearx.tangramconfig.api.IHardcodeSources

internal class AssetHardcodeSources(private val context: Context, private val asset: String) :
    IHardcodeSources {

    override fun sourceBytes(): ByteArray =
        context.assets.open(asset).let {
            val bytes = it.readBytes()
            it.close()
            bytes
        }
}
