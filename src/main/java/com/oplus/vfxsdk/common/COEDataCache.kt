/*
 * Holds parsed COEData in one process-wide concurrent map keyed by asset path. preloadFromAssets
 * parses an asset only when its key is absent, then stores it for getCache, and clearCachedData
 * empties the map.
 */
package com.oplus.vfxsdk.common

import android.content.Context
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException

object COEDataCache {
  private val dataCacheMap: ConcurrentHashMap<String, COEData> by lazy {
    ConcurrentHashMap<String, COEData>()
  }

  fun clearCachedData() {
    dataCacheMap.clear()
  }

  fun getCache(key: String): COEData? {
    return dataCacheMap[key]
  }

  @Throws(IOException::class, JSONException::class)
  fun preloadFromAssets(context: Context, assetFile: String) {
    if (getCache(assetFile) == null) {
      context.assets.open(assetFile)
        .use { inputStream ->
          val parse = COEParse()
          // A .coz suffix sets the parser's second flag, and a null parse result throws.
          val data = parse.parse(inputStream.readBytes(), assetFile.endsWith(".coz"))!!
          putCache(assetFile, data)
        }
    }
  }

  fun putCache(key: String, coeData: COEData) {
    dataCacheMap[key] = coeData
  }
}
