package com.sy277.v27

import android.app.Activity
import android.content.Context
import android.text.format.Formatter
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.glide.GlideModuleConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.Api
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The account page's state: the signed-in user's profile from the API, and the local settings. */
class AccountVM : ViewModel() {
    val notification = mutableStateOf(true)
    val user = mutableStateOf<UserInfoVo.DataBean?>(null)
    val mobile = mutableStateOf<String?>(null)
    val realNameId = mutableStateOf<String?>(null)
    val version = mutableStateOf<String?>(null)
    val cacheSize = mutableStateOf<String?>(null)
    val nick = mutableStateOf<String?>(null)
    val icon = mutableStateOf<String?>(null)
    /** True while the avatar shows the picked local file. */
    val iconState = mutableStateOf(false)

    /** Loads the settings, the cache size and the user. */
    fun init() {
        notification.value = MMKV.defaultMMKV().decodeBool(NOTIFICATION, true)
        version.value = AppUtils.getAppVersionName()
        freshSize()
        initUser()
    }

    /** Fetches the signed-in user's profile; signed out, there is none. */
    fun initUser() {
        if (!UserInfoModel.getInstance().isLogined) return showUser(null)
        viewModelScope.launch {
            val vo: UserInfoVo? = Api.call("User/userinfo", emptyMap(), UserInfoVo::class.java)
            if (vo?.isStateOK == true) showUser(vo.data)
        }
    }

    private fun showUser(u: UserInfoVo.DataBean?) {
        user.value = u
        nick.value = u?.user_nickname
        icon.value = u?.user_icon
        // unset is null, which the page shows in red
        mobile.value = u?.mobile?.ifEmpty { null }
        realNameId.value = u?.idcard?.ifEmpty { null }
    }

    fun toggleNotification() {
        notification.value = !notification.value
        MMKV.defaultMMKV().encode(NOTIFICATION, notification.value)
    }

    fun delayToast(ctx: Context, msg: String) {
        viewModelScope.launch {
            delay(1000)
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /** Asks the API for the latest version and tells whether it is newer than this one. */
    fun getAppVersion(ctx: Context) {
        viewModelScope.launch {
            val vo: VersionVo? = Api.call("Index/version", mapOf("version_code" to AppUtils.getAppVersionCode()), VersionVo::class.java)
            val data = vo?.data ?: return@launch ToastT.error(vo?.msg)
            ToastT.show(if (data.is_update == 1) ctx.getString(R.string.account_new_version, data.version_name) else ctx.getString(R.string.account_latest))
        }
    }

    /** The size of Glide's disk cache. */
    fun freshSize() {
        val app = BaseApp.mInstance
        cacheSize.value = Formatter.formatShortFileSize(app, FileUtils.getLength(GlideModuleConfig.getGlideDiskCachePath(app)).coerceAtLeast(0))
    }

    fun modifyNickName(name: String) {
        viewModelScope.launch {
            val vo: BaseVo? = Api.call("User/update_nickname", mapOf("user_nickname" to name), BaseVo::class.java)
            if (vo?.isStateOK != true) return@launch ToastT.error(vo?.msg)
            nick.value = name
            ToastT.success(vo.msg)
        }
    }

    /** Uploads the picked avatar; on failure the page shows the old one again. */
    fun uploadUserIcon(file: File, activity: Activity) {
        viewModelScope.launch {
            val vo: UserInfoVo? = Api.call("User/upload_icon", emptyMap(), UserInfoVo::class.java, "upload_pic" to file)
            if (activity.isFinishing) return@launch
            if (vo?.isStateOK == true) {
                icon.value = vo.data?.user_icon
                ToastT.success(vo.msg)
            } else {
                iconState.value = false
                ToastT.error(vo?.msg)
            }
        }
    }

    class VersionVo : BaseVo() {
        var data: Data? = null

        class Data {
            var version_name: String? = null
            var is_update = 0
        }
    }

    private companion object {
        const val NOTIFICATION = "NOTIFICATION_OPEN"
    }
}
