/*
 * Tests the detail page's download and cloud-play buttons against the local backend, judging each
 * state by the button's text. tap sleeps past the button's click guard. steps advances the main
 * looper one task at a time, so a state that lasts only a few tasks is still seen. cloudOff
 * switches AppModel.cloudGameControl off after every test, so the flag cannot carry over into the
 * next one.
 */
package com.sy277.app1.view

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.int
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.task.DlManager
import com.sy277.app.BackendRule
import com.sy277.app.waitUntil
import com.sy277.app.core.ui.eventbus.EventCenter
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.core.view.user.CertificationFragment
import com.sy277.app.db.DBUtils
import com.sy277.app1.AppModel
import com.sy277.v28.ui.CloudGameLandscapeActivity
import com.sy277.v28.ui.CloudGamePortraitActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w411dp-h3000dp")
class GameDetailPlayTest {
    @get:Rule
    val server = BackendRule()

    private fun FragmentHolderActivity.button() = page().vb.cdgb

    /** Taps the download button past its 500 ms guard. */
    private fun tap(a: FragmentHolderActivity) {
        // 510 ms is just past the 500 ms guard, so every tap counts, at the cost of half a second
        // each.
        Thread.sleep(510)
        a.button().performClick()
    }

    /** Runs the main thread's tasks one at a time until condition holds. */
    private fun steps(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            // Unlike waitUntil's 20 ms idles, runOneTask stops after each task, so the condition
            // is checked between progress updates.
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(1)
        }
    }

    private fun loaded(a: FragmentHolderActivity) = waitUntil(a) { a.page().mGameVo != null }

    @After
    fun cloudOff() {
        // @After runs even when a test fails, so the flag is reset every time.
        AppModel.cloudGameControl = false
    }

    @Test
    fun downloadPausesResumesFinishesAndIsKept() {
        server.signIn()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openGame(101) { a ->
            loaded(a)
            assertEquals("立即下载", a.button().text)
            assertEquals("com.example.dragonlegend", DBUtils.getApkInfoBox().get(101)!!.packageName)
            // The long press opens a dialog, which is found by its "下载方式" text.
            a.button().performLongClick()
            assertTrue(latestDialog().window!!.decorView.views().any { (it as? TextView)?.text == "下载方式" })
            tap(a)
            // one main-thread task at a time: the download is mid-way when its first percent shows
            steps { a.button().text.startsWith("下载中") && a.button().text.endsWith("%") }
            tap(a)
            // Pausing shows "暂停中" at once and reaches "已暂停" only later, when the running download
            // has stopped.
            assertEquals("暂停中", a.button().text)
            waitUntil(a) { a.button().text == "已暂停" }
            val paused = DlProgress.get(101)!!
            // A current value strictly between 0 and size proves the pause came mid-download,
            // after the first byte and before the last.
            assertTrue(paused.status == 3 && paused.current in 1 until paused.size)
            // the download favourited the game
            assertEquals(101, server.extra("favorites").single().int("gameid"))
            assertEquals("取消", a.page().vb.tvGameDetailFavorite.text)
            tap(a)
            assertEquals("排队中", a.button().text)
            waitUntil(a) { a.button().text == "立即安装" }
            assertEquals("application/vnd.android.package-archive", nextStarted(a).type)
            // The file must be 4096 + 101 = 4197 bytes, so the resumed download reached its full
            // size.
            assertEquals(4096L + 101, DlManager.getDlFile(101).length())
            assertEquals(5, DlProgress.get(101)!!.status)
        }
        // a new page finds the finished task; event 20030 restores the button too
        openGame(101) { a ->
            waitUntil(a) { a.button().text == "点击安装" }
            // Blanking the text first shows that the event itself sets "点击安装" again, not a value
            // left over from before.
            a.button().text = ""
            EventBus.getDefault().post(EventCenter<Any>(20030))
            assertEquals("点击安装", a.button().text)
            tap(a)
            assertEquals("application/vnd.android.package-archive", nextStarted(a).type)
        }
    }

    @Test
    fun closingThePageMidDownloadLetsTheDownloadFinish() {
        server.signIn()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openGame(101) { a ->
            loaded(a)
            tap(a)
            steps { a.button().text.startsWith("下载中") }
        }
        // The page is closed by now, so completion is awaited on DlProgress alone, with no window
        // to draw.
        waitUntil { DlProgress.get(101)?.status == 5 }
        assertEquals(4096L + 101, DlManager.getDlFile(101).length())
    }

    @Test
    fun loginRuleWarningsAndH5() {
        openGame(104) { a ->
            loaded(a)
            tap(a)
            // Signed out, the first tap opens LoginActivity instead of downloading.
            assertEquals(LoginActivity::class.java.name, nextStarted(a).component!!.className)
            // With unlogin_download_open set to false, the next tap on game 104 must show a toast
            // and create no task.
            MMKV.defaultMMKV().encode("unlogin_download_open", false)
            tap(a)
            assertEquals("该游戏暂不支持下载", ShadowToast.getTextOfLatestToast())
            assertNull(DlTask.getTask(104))
        }
        openGame(105) { a ->
            loaded(a)
            tap(a)
            assertEquals("该游戏仅支持iOS", ShadowToast.getTextOfLatestToast())
        }
        // Opened this way, game 103's button reads "开始玩" before the page has loaded, and a tap
        // opens BrowserActivity at the backend's /h5/103 address.
        openGame(103, 3) { a ->
            assertEquals("开始玩", a.button().text)
            loaded(a)
            tap(a)
            val web = nextStarted(a)
            assertEquals(BrowserActivity::class.java.name, web.component!!.className)
            assertEquals("${server.backend.url}/h5/103", web.getStringExtra("url"))
        }
    }

    @Test
    fun cloudButtonPicksTheOrientation() {
        AppModel.cloudGameControl = true
        openGame(102) { a ->
            loaded(a)
            assertEquals(View.GONE, a.page().vb.ccgb.visibility)
        }
        openGame(101) { a ->
            loaded(a)
            val cloud = a.page().vb.ccgb
            assertEquals(View.VISIBLE, cloud.visibility)
            // Each signed-in state leads somewhere different: signed out goes to login, player1 to
            // CertificationFragment, child1 to a dialog with nothing started, and adult1 through
            // to a cloud page.
            cloud.performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(a).component!!.className)
            server.signIn()
            cloud.performClick()
            assertEquals(CertificationFragment::class.java.name, nextStarted(a).getStringExtra("fragment"))
            server.signIn("child1", "345678")
            cloud.performClick()
            assertTrue(latestDialog().isShowing)
            assertNull(shadowOf(a.application).peekNextStartedActivity())
            server.signIn("adult1", "234567")
            for ((screen, page) in listOf("landscape" to CloudGameLandscapeActivity::class.java, "portrait" to CloudGamePortraitActivity::class.java)) {
                // Setting key 5001 under game_extra.cloud in the backend's state changes the next
                // answer, so one loop checks both orientations.
                server.backend.state.getAsJsonObject("game_extra").getAsJsonObject("cloud").addProperty("5001", screen)
                cloud.performClick()
                // The orientation answer comes back in the background, so the test waits for the
                // start instead of reading it at once.
                waitUntil(a) { shadowOf(a.application).peekNextStartedActivity() != null }
                val started = nextStarted(a)
                assertEquals(page.name, started.component!!.className)
                assertEquals(101, started.getIntExtra("gameid", 0))
            }
        }
        // a declared orientation wins over the stand-in's answer
        openGame(104) { a ->
            loaded(a)
            a.page().vb.ccgb.performClick()
            // Checked without waiting: for this game the portrait page starts within the click
            // itself.
            assertEquals(CloudGamePortraitActivity::class.java.name, nextStarted(a).component!!.className)
        }
    }
}
