/*
 * Robolectric tests of the home screen's recommend row of entries, run against a backend served by
 * BackendRule. Each test launches MainActivity through home, which waits until the "88VIP" entry
 * is on screen before running its block. After a tap, started reads the next activity the
 * application recorded, to name the page the tap opened. Tests sign in or set backend state before
 * launch, because the home reads both when it loads. After each test, reset signs the user out and
 * clears the static AppModel.GMControl.
 */
package com.sy277.v21.ui

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.clickText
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w640dp-h1600dp")
class HomeBodyTest {
    @get:Rule
    val server = BackendRule()

    /**
     * Listed in display order; signedInTapOpensThePageForItsId pairs these with its pages by
     * position, so the two lists must stay aligned.
     */
    private val entries = listOf("88VIP", "新游首发", "会员", "福利中心", "648活动", "账号交易", "Plus")

    @After
    fun reset() {
        UserInfoModel.getInstance().logout()
        // AppModel.GMControl is static and outlives the activity, so it is set back to false here
        // to stop one test's value reaching the next.
        AppModel.GMControl = false
    }

    private fun home(block: (MainActivity) -> Unit) {
        // The wait keeps the block from running before the recommend row has loaded from the
        // backend.
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "88VIP" in screenTexts(activity) }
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
            assertTrue(screenTexts(activity).containsAll(entries))
            clickText(activity, "会员")
            // Signed out, the "会员" entry routes to the login screen instead of its own page.
            assertEquals(LoginActivity::class.java.name, started(activity))
        }
    }

    @Test
    fun signedInTapOpensThePageForItsId() {
        server.signIn()
        // Each page matches the entry at the same index, for example "648活动" with
        // Active648Fragment; fragment pages compare by the "fragment" extra, because started
        // prefers it over the component class.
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
        // Written to backend state before launch so the first load of the home already carries it.
        server.backend.state.addProperty("gm_control", 1)
        home { activity ->
            val texts = screenTexts(activity)
            assertFalse("账号交易" in texts)
            // Removing "账号交易" leaves six titles, and each of them must still show.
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
        // The "page" extra of 1 opens JPActivity on the page asserted below, without passing
        // through the home.
        val intent = Intent(ApplicationProvider.getApplicationContext(), JPActivity::class.java).putExtra("page", 1)
        ActivityScenario.launch<JPActivity>(intent).check { activity ->
            waitUntil { "昨日精选" in screenTexts(activity) }
            // the newest games as cards, the day lists under their headings (a blank one: the default)
            assertTrue(screenTexts(activity).containsAll(listOf("Dragon Legend", "Star Voyage", "Apple Orchard", "今日首发", "Moon Kingdom")))
            clickText(activity, "Star Voyage")
            val detail = shadowOf(activity.application).nextStartedActivity
            assertEquals(FragmentHolderActivity::class.java.name, detail.component!!.className)
            assertEquals("com.sy277.app1.view.GameDetailFragment", detail.getStringExtra("fragment"))
            // The detail page receives the game id inside the "args" bundle; 102 is the id the
            // backend data gives "Star Voyage".
            assertEquals(102, detail.getBundleExtra("args")!!.getInt("gameid"))
        }
    }
}
