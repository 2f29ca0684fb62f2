package com.sy277.app.glide

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/** The app's Glide set-up: the default disk cache, a folder in the app's cache dir. */
object GlideModuleConfig {
    /** The folder of Glide's disk cache. */
    @JvmStatic
    fun getGlideDiskCachePath(ctx: Context): String = File(ctx.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).path
}
