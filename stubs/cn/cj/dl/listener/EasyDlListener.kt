// Stand-in for the cn.cj.dl download library (not served here): the callbacks of one game's task, on
// the main thread. See task/DlManager.kt.
package cn.cj.dl.listener

import cn.cj.dl.model.DlProgress
import java.io.File

open class EasyDlListener {
    open fun onProgress(data: DlProgress) {}
    open fun onWait() {}
    open fun onPause(data: DlProgress) {}
    open fun onFinish(data: File) {}
    open fun onFailure(data: String) {}
    open fun onRemove() {}
}
