package com.sy277.v24

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.PermissionUtils
import com.sy277.app.BaseApp
import com.sy277.app.core.tool.AppUtil
import com.sy277.app.db.DBUtils

/** Whether a game is installed: by its package, or by the package the APK-info store keeps for it. */
object OneKeyDownloadHelper {
    @JvmStatic
    fun checkInstalled(gameId: Int, packageName: String?): Boolean {
        val pkg = packageName?.takeIf { it.isNotEmpty() } ?: DBUtils.getApkInfoBox().get(gameId.toLong())?.packageName
        return AppUtil.checkInstall(BaseApp.mInstance, pkg)
    }
}

/** Asks for one permission, then runs onGranted or onDenied. */
object PermissionHelper {
    @JvmStatic
    fun check(permission: String, onGranted: () -> Unit, onDenied: () -> Unit) {
        if (ContextCompat.checkSelfPermission(BaseApp.mInstance, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted()
            return
        }
        PermissionUtils.permission(permission).callback { isAllGranted, _, _, _ ->
            if (isAllGranted) onGranted() else onDenied()
        }.request()
    }
}
