package com.sy277.app.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object CommonUtils {
    /** True for a well-formed http(s) URL. */
    @JvmStatic
    fun downloadUrlVerification(url: String?): Boolean = url?.trim()?.toHttpUrlOrNull() != null
}
