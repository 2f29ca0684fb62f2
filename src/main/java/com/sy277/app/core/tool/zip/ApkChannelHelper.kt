package com.sy277.app.core.tool.zip

import com.sy277.app.BaseApp
import java.util.zip.ZipFile

/** The channel this APK was built for: the JSON kept in the APK's zip comment ("{}" when none). */
object ApkChannelHelper {
    @JvmStatic
    fun getChannelJson(): String =
        runCatching { ZipFile(BaseApp.mInstance.applicationInfo.sourceDir).use { it.comment } }.getOrNull()
            ?.takeIf { it.trim().startsWith("{") } ?: "{}"
}
