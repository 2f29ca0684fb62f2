package com.sy277.app2.utils

import com.sy277.app.BaseApp

/**
 * Strings in the app's language (its resources' locale, not the system's).
 */
object I18nHelper {
    @JvmStatic
    fun getStr(resId: Int): String = BaseApp.mInstance.resources.getString(resId)

    @JvmStatic
    fun getStr1(resId: Int, arg: Any?): String = BaseApp.mInstance.resources.getString(resId, arg)

    @JvmStatic
    fun isZh(): Boolean = BaseApp.mInstance.resources.configuration.locales[0].language == "zh"
}
