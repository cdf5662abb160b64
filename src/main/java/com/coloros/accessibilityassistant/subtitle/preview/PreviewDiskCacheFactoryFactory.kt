package com.coloros.accessibilityassistant.subtitle.preview

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.coloros.accessibilityassistant.AccessibilityApplication
import java.io.File

/**
 * Disk cache of the preview pictures: a folder in the app's cache directory, at most 100 MiB.
 */
class PreviewDiskCacheFactoryFactory : DiskLruCacheFactory(
    { File(AccessibilityApplication.getAppContext().cacheDir, "preview_pictures") },
    100L * 1024 * 1024
)
