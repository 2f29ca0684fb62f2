/*
 * Every call goes through execute, which builds a form body, or a multipart body when a file is
 * given, and parses the answer into the given type with the shared Gson. request runs it on a
 * cached thread pool and posts the outcome to the main thread for a callback. call runs it on the
 * IO dispatcher for coroutines and returns null on any failure.
 */
package com.sy277.app.network

import android.os.Handler
import android.os.Looper
import com.mvvm.http.HttpHelper
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.model.UserInfoModel
import com.sy277.gsonextra.GsonFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The app's requests to the game-box API: a POST to index.php/<path> under AppBuildConfig.API_URL,
 * with the signed-in user's uid and token, answered in the BaseVo envelope.
 */
object Api {
    private val io = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    /** Sends the request in the background; the callback gets the answer on the main thread while alive() holds. */
    fun <T : BaseVo> request(path: String, params: Map<String, Any?>, type: Type, callback: OnBaseCallback<T>?, alive: () -> Boolean = { true }) {
        // onBefore runs on the caller's thread before the background work starts.
        callback?.onBefore()
        io.execute {
            val result = runCatching { execute<T>(path, params, type, null) }
            main.post {
                // When alive() is false, neither the result callback nor onAfter runs.
                if (!alive()) return@post
                result.onSuccess { callback?.onSuccess(it) }.onFailure { callback?.onFailure(it.message) }
                callback?.onAfter()
            }
        }
    }

    /** For view models: the answer, or null when the request failed. */
    suspend fun <T : BaseVo> call(path: String, params: Map<String, Any?>, type: Type, file: Pair<String, File>? = null): T? =
        withContext(Dispatchers.IO) { runCatching { execute<T>(path, params, type, file) }.getOrNull() }

    private fun <T : BaseVo> execute(path: String, params: Map<String, Any?>, type: Type, file: Pair<String, File>?): T {
        val all = params.toMutableMap()
        // uid and token are added after params is copied, so they overwrite any values the caller
        // put under those keys.
        UserInfoModel.getInstance().userInfo?.let {
            all["uid"] = it.uid
            all["token"] = it.token
        }
        val body: RequestBody = if (file == null) {
            // Null values are skipped, so a key mapped to null is left out of the form rather than
            // sent empty.
            FormBody.Builder().apply { all.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build()
        } else {
            MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                all.forEach { (k, v) -> if (v != null) addFormDataPart(k, v.toString()) }
                addFormDataPart(file.first, file.second.name, file.second.asRequestBody("application/octet-stream".toMediaType()))
            }.build()
        }
        val request = Request.Builder().url("${AppBuildConfig.API_URL}/index.php/$path").post(body).build()
        HttpHelper.getInstance().httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            return GsonFactory.getSingletonGson().fromJson(response.body!!.string(), type)
        }
    }
}
