package com.sy277.app.network.utils

import com.blankj.utilcode.util.AppUtils
import com.sy277.app.AppBuildConfig

object AppChannelUtils {
    /** The build's channel, for a debug line: package, version and update id. */
    @JvmStatic
    fun printChannel(): String = "${AppUtils.getAppPackageName()} ${AppUtils.getAppVersionName()} ${AppBuildConfig.APP_UPDATE_ID}"
}
