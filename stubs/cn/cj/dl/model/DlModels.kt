// Stand-in for the cn.cj.dl download library (not served here): a game's task and its progress, kept
// as JSON files in the app's storage so that they outlive the process. See task/DlManager.kt.
package cn.cj.dl.model

import android.content.Context
import com.google.gson.Gson
import java.io.File

/** status: 0 new, 1 waiting, 2 running, 3 paused, 4 failed, 5 finished. */
class DlProgress {
    var size: Long = 0
    var current: Long = 0
    var status: Int = 0

    companion object {
        fun get(id: Long): DlProgress? = DlStore.read(id, "progress", DlProgress::class.java)
    }
}

class DlTask(
    val gameId: Long, val url: String, val packageName: String, val gameType: Int,
    val name: String, val icon: String, val channelJson: String
) {
    companion object {
        fun getTask(id: Long): DlTask? = DlStore.read(id, "task", DlTask::class.java)
    }
}

object DlStore {
    private val gson = Gson()

    /** The application (the library has no init call; the platform names the running one). */
    val app: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    fun dir(): File = File(app.filesDir, "dl").apply { mkdirs() }

    @Synchronized
    fun <T> read(id: Long, kind: String, type: Class<T>): T? =
        File(dir(), "$id.$kind").takeIf { it.exists() }?.let { runCatching { gson.fromJson(it.readText(), type) }.getOrNull() }

    @Synchronized
    fun write(id: Long, kind: String, value: Any?) {
        val f = File(dir(), "$id.$kind")
        if (value == null) f.delete() else f.writeText(gson.toJson(value))
    }
}
