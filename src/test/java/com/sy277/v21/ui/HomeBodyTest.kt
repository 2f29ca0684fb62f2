package com.sy277.v21.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.app.BackendRule
import com.sy277.app.clickText
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.core.view.search.SearchFragment
import com.sy277.app.core.view.server.ServerListFragment
import com.sy277.app.core.view.transaction.TransactionMainFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.app.screenTexts
import com.sy277.app.waitUntil
import com.sy277.app1.AppModel
import com.sy277.app2.jp.JPActivity
import com.sy277.jp.page.fuli.JPFuliActivity
import com.sy277.jp.page.plus.JPPlusActivity
import com.sy277.jp.page.vip88.JP88VipActivity
import com.sy277.v21.event.FindEvent
import com.sy277.v31.vip.JPVipActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Signs the stand-in's user in, as the login page does. */
fun signIn(server: BackendRule) {
    val token = backend.Call(server.backend, "", emptyMap(), emptyMap()).newToken(1001)
    UserInfoModel.getInstance().login(UserInfoVo.DataBean().apply { uid = 1001; this.token = token })
}

/** The texts on screen once Compose has laid out what changed: under Robolectric it does so when the window is drawn. */
fun shownTexts(activity: Activity): List<String> {
    val root = activity.window.decorView
    root.draw(Canvas(Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)))
    return screenTexts(activity)
}

/**
 * Runs check on the activity, then closes it and runs what it left on the main looper: a task left
 * there when the test ends would be dropped and stall Compose's dispatcher in the next test.
 */
fun <A : Activity> ActivityScenario<A>.check(check: (A) -> Unit) {
    use { it.onActivity(check) }
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w640dp-h1600dp")
class HomeBodyTest {
    @get:Rule
    val server = BackendRule()

    private val entries = listOf("88VIP", "新游首发", "会员", "福利中心", "648活动", "账号交易", "Plus")

    @After
    fun reset() {
        UserInfoModel.getInstance().logout()
        AppModel.GMControl = false
    }

    private fun home(block: (MainActivity) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "88VIP" in shownTexts(activity) }
            block(activity)
        }
    }

    /** The page a tap started: its fragment for a FragmentHolderActivity, else its activity. */
    private fun started(activity: MainActivity): String =
        shadowOf(activity.application).nextStartedActivity.let { it.getStringExtra("fragment") ?: it.component!!.className }

    @Test
    fun recommendRowShowsTheEntriesAndASignedOutTapOpensLogin() {
        UserInfoModel.getInstance().logout()
        home { activity ->
            assertTrue(shownTexts(activity).containsAll(entries))
            clickText(activity, "会员")
            assertEquals(LoginActivity::class.java.name, started(activity))
        }
    }

    @Test
    fun signedInTapOpensThePageForItsId() {
        signIn(server)
        val pages = listOf(JP88VipActivity::class, JPActivity::class, JPVipActivity::class, JPFuliActivity::class,
            Active648Fragment::class, TransactionMainFragment::class, JPPlusActivity::class)
        home { activity ->
            entries.zip(pages).forEach { (title, page) ->
                clickText(activity, title)
                assertEquals(page.java.name, started(activity))
            }
        }
    }

    @Test
    fun transactionEntryHidesUnderGmControl() {
        server.backend.state.addProperty("gm_control", 1)
        home { activity ->
            val texts = shownTexts(activity)
            assertFalse("账号交易" in texts)
            assertTrue(texts.containsAll(entries - "账号交易"))
        }
    }

    @Test
    fun findEventsOpenTheSearchAndTheServerList() {
        home { activity ->
            EventBus.getDefault().post(FindEvent.game())
            assertEquals(SearchFragment::class.java.name, started(activity))
            EventBus.getDefault().post(FindEvent.server())
            assertEquals(ServerListFragment::class.java.name, started(activity))
        }
    }

    @Test
    fun newGamesPageShowsTheGamesAndACardOpensItsDetail() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), JPActivity::class.java).putExtra("page", 1)
        ActivityScenario.launch<JPActivity>(intent).check { activity ->
            waitUntil { "昨日精选" in shownTexts(activity) }
            // the newest games as cards, the day lists under their headings (a blank one: the default)
            assertTrue(shownTexts(activity).containsAll(listOf("Dragon Legend", "Star Voyage", "Apple Orchard", "今日首发", "Moon Kingdom")))
            clickText(activity, "Star Voyage")
            val detail = shadowOf(activity.application).nextStartedActivity
            assertEquals(FragmentHolderActivity::class.java.name, detail.component!!.className)
            assertEquals("com.sy277.app1.view.GameDetailFragment", detail.getStringExtra("fragment"))
            assertEquals(102, detail.getBundleExtra("args")!!.getInt("gameid"))
        }
    }
}
