// Stand-in for the cn.cj.dl download engine (not served here): queues a game's task, fetches its file
// over HTTP into the app's storage (resuming a partial file with a Range request, or by skipping what
// it has when the server sends the whole file), reports progress, pauses, and keeps task and progress
// across instances (model/DlModels.kt). One download runs at a time; the others wait in the queue.
// The worker hands each progress to the main thread and waits until it is taken, so the UI is never
// flooded and always sees the state the worker is in.
package cn.cj.dl.task

import android.os.Handler
import android.os.Looper
import cn.cj.dl.listener.EasyDlListener
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlStore
import cn.cj.dl.model.DlTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object DlManager {
    private val listeners = ConcurrentHashMap<Long, EasyDlListener>()
    private val stops = ConcurrentHashMap<Long, AtomicBoolean>()
    private val queue = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun register(gameId: Int, listener: EasyDlListener) {
        listeners[gameId.toLong()] = listener
    }

    fun addTask(task: DlTask) {
        val id = task.gameId
        if (stops[id]?.get() == false) return
        DlStore.write(id, "task", task)
        val p = DlProgress.get(id) ?: DlProgress()
        p.status = 1
        DlStore.write(id, "progress", p)
        val stop = AtomicBoolean(false)
        stops[id] = stop
        deliver(id) { onWait() }
        queue.execute { run(task, p, stop) }
    }

    fun getDlFile(gameId: Long): File = File(DlStore.dir(), "$gameId.apk")

    fun pauseTask(gameId: Long) {
        val stop = stops[gameId]
        if (stop != null) stop.set(true) else DlProgress.get(gameId)?.let { it.status = 3; save(gameId, it); deliver(gameId) { onPause(it) } }
    }

    fun removeTask(gameId: Long) {
        stops.remove(gameId)?.set(true)
        DlStore.write(gameId, "task", null)
        DlStore.write(gameId, "progress", null)
        getDlFile(gameId).delete()
        deliver(gameId) { onRemove() }
    }

    private fun save(id: Long, p: DlProgress) = DlStore.write(id, "progress", p)

    private fun snap(p: DlProgress) = DlProgress().also { it.size = p.size; it.current = p.current; it.status = p.status }

    private fun run(task: DlTask, p: DlProgress, stop: AtomicBoolean) {
        val id = task.gameId
        val file = getDlFile(id)
        try {
            if (stop.get()) throw InterruptedException()
            val have = if (file.exists()) file.length() else 0L
            val conn = URL(task.url).openConnection() as HttpURLConnection
            if (have > 0) conn.setRequestProperty("Range", "bytes=$have-")
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            val partial = conn.responseCode == 206
            var skip = if (partial) 0L else have
            p.size = conn.contentLengthLong.coerceAtLeast(0) + if (partial) have else 0
            p.current = have
            p.status = 2
            conn.inputStream.use { input ->
                FileOutputStream(file, have > 0).use { out ->
                    val buf = ByteArray(1024)
                    while (true) {
                        if (stop.get()) throw InterruptedException()
                        val n = input.read(buf)
                        if (n < 0) break
                        val from = minOf(skip, n.toLong()).toInt()
                        skip -= from
                        out.write(buf, from, n - from)
                        p.current += n - from
                        save(id, p)
                        val now = snap(p)
                        deliver(id) { onProgress(now) }
                    }
                }
            }
            if (p.size > 0 && p.current < p.size) throw IOException("incomplete download")
            p.status = 5
            save(id, p)
            deliver(id) { onFinish(file) }
        } catch (e: InterruptedException) {
            if (stops[id] === stop) {
                p.status = 3
                save(id, p)
                val now = snap(p)
                deliver(id) { onPause(now) }
            }
        } catch (e: Exception) {
            p.status = 4
            save(id, p)
            deliver(id) { onFailure(e.message ?: e.toString()) }
        } finally {
            stops.remove(id, stop)
        }
    }

    /** Runs the callback on the main thread; from the worker, waits (at most 2 s) until it ran. */
    private fun deliver(id: Long, call: EasyDlListener.() -> Unit) {
        val done = CountDownLatch(1)
        main.post {
            try {
                listeners[id]?.call()
            } finally {
                done.countDown()
            }
        }
        if (Looper.myLooper() != Looper.getMainLooper()) done.await(2, TimeUnit.SECONDS)
    }
}
