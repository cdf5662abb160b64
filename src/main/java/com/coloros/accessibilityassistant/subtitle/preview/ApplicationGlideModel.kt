/*
 * Sets Glide's app-wide defaults: a disk cache from PreviewDiskCacheFactoryFactory, an in-memory
 * LRU cache and RGB_565 as the preferred decode format.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class ApplicationGlideModel : AppGlideModule() {

  override fun applyOptions(context: Context, builder: GlideBuilder) {
    builder.setDiskCache(PreviewDiskCacheFactoryFactory())
    // 30L * 1024 * 1024 = 31,457,280 bytes, and the Long literal keeps the product in Long.
    builder.setMemoryCache(LruResourceCache(30L * 1024 * 1024))
    builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
  }

  companion object
}
