/*
 * Exercises JPFuliActivity and its Compose pieces under Robolectric against a BackendRule. Tests
 * seed the backend's fuli JSON (rewards, signs, activities), sign in, open the page through
 * open(), which waits for the first activity title, and then assert on semantics-node texts,
 * started intents, dialogs and drawn pixels. FuliViewModel is taken from the activity's
 * ViewModelProvider to check state after taps. The user is logged out after each test, so a
 * session does not carry over into the next one.
 */
package com.sy277.jp.page.fuli

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.Ref
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.arr
import backend.obj
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.sy277.app.BackendRule
import com.sy277.app.R
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.click
import com.sy277.app.clickables
import com.sy277.app.draw
import com.sy277.app.composeNodes
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.community.integral.CommunityIntegralMallFragment
import com.sy277.app.core.view.community.task.NewTaskDailyFragment
import com.sy277.app.core.view.community.task.NewTaskRookieFragment
import com.sy277.app.core.view.user.welfare.GameWelfareFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.app.screenTexts
import com.sy277.app.texts
import com.sy277.app.waitUntil
import com.sy277.app1.core.view.plus.PlusActiveFragment
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.channels.Channel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The suppression lets this file reference declarations that are otherwise not visible from it.
 */
@Suppress("INVISIBLE_REFERENCE")
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-mdpi")
class FuliTest {
    @get:Rule
    val server = BackendRule()

    /**
     * UserInfoModel is reached through getInstance(), so a login would otherwise outlive the test
     * that made it.
     */
    @After
    fun signOut() = UserInfoModel.getInstance().logout()

    /**
     * The block only runs after the 20th-period title shows, so every test starts from a loaded
     * first list.
     */
    private fun open(block: (JPFuliActivity) -> Unit) = ActivityScenario.launch(JPFuliActivity::class.java).check { a ->
        waitUntil { "第20期 福利活动" in screenTexts(a) }
        block(a)
    }

    @Test
    fun pageShowsTheSignCardAndActivitiesSignsTodayAndLoadsTheSecondPage() {
        val fuli = server.backend.state.obj("fuli")
        // Seven rewards of 10 plus a sign recorded for yesterday give a streak of 1 and a total of
        // 10 before today's sign.
        fuli.add("rewards", JsonArray().apply { repeat(7) { add(10) } })
        fuli.obj("signs").add("1001", JsonArray().apply { add(JsonPrimitive(LocalDate.now().minusDays(1).toString())) })
        val activities = fuli.arr("activities")
        (21..30).forEach { n -> activities.add(activities[0].deepCopy().asJsonObject.apply { addProperty("title", "第${n}期 福利活动"); addProperty("fabutime", "1700000000") }) }
        server.signIn()
        open { a ->
            waitUntil { "第30期 福利活动" in screenTexts(a) }
            val texts = screenTexts(a)
            val yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM.dd"))
            assertTrue(texts.containsAll(listOf("code_68a82257", "code_68a82258", "code_68a822591天code_68a8225b1天", "code_68a82249 10", yesterday, "今天", "code_68a82266")))
            assertEquals(2, texts.count { it == "code_68a82261" })
            assertEquals(5, texts.count { it == "code_68a82262 10" })
            // 30 activities: two pages of 12 and the rest; the newest shows its calendar year
            assertEquals(30, texts.count { it.endsWith("期 福利活动") })
            assertTrue(texts.any { it.startsWith("发布时间:2025-12-3") })
            val vm = ViewModelProvider(a)[FuliViewModel::class.java]
            // noMore is set once the last, partial page has come back.
            assertTrue(vm.noMore.value)

            clickText(a, "code_68a82266")
            waitUntil { "code_68a82265" in screenTexts(a) }
            assertEquals("签到成功 +10", ShadowToast.getTextOfLatestToast())
            // Signing raises the streak from 1 to 2 days and the total from 10 to 20.
            assertTrue(screenTexts(a).containsAll(listOf("code_68a822592天code_68a8225b2天", "code_68a82249 20")))
            // The model marks today as signed, and the one day of type 3 in the sign list is now
            // signed.
            assertTrue(vm.sign.value.isTodaySign && vm.signList.single { it.type == 3 }.isSign)
            val button = clickables(a).single { "code_68a82265" in it.texts() }
            // After signing, the sign button carries the Disabled semantics property.
            assertTrue(button.config.contains(SemanticsProperties.Disabled))
        }
    }

    @Test
    fun entriesActivitiesRulesAndBackRoute() {
        // Keeps the intent of the last entry so it can be launched after the activity under test
        // is done.
        var page: Intent? = null
        open { a ->
            val app = shadowOf(a.application)
            listOf(
                "code_68a8224a" to PlusActiveFragment::class.java, "code_68a8224c" to NewTaskDailyFragment::class.java,
                "code_68a8224e" to CommunityIntegralMallFragment::class.java, "code_68a82250" to NewTaskRookieFragment::class.java,
                "code_68a82254" to GameWelfareFragment::class.java,
            ).forEach { (title, fragment) ->
                clickText(a, title)
                page = app.nextStartedActivity
                // Each entry starts an activity whose fragment extra holds the class name of the
                // target page.
                assertEquals(fragment.name, page!!.getStringExtra("fragment"))
            }
            clickText(a, "code_68a82252")
            // This entry opens a fixed url instead of a fragment.
            assertEquals("https://mobapp.portal.example/#/save_coupon", app.nextStartedActivity.getStringExtra("url"))
            clickText(a, "第1期 福利活动")
            val web = app.nextStartedActivity
            assertEquals(BrowserActivity::class.java.name, web.component!!.className)
            // An activity that has a page opens BrowserActivity at the backend's activity address
            // with its id.
            assertEquals("${server.backend.url}/index.php/Fuli/activity?id=1", web.getStringExtra("url"))
            assertTrue("an activity without a page is not clickable", clickables(a).single { "第5期 福利活动" in it.texts() }.config.contains(SemanticsProperties.Disabled))

            // The first clickable without text is taken as the rules icon; its dialog's texts are
            // read through the dialog's own decor view.
            clickables(a).first { it.texts().isEmpty() }.click()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue("code_68a82260" in composeNodes(dialog.window!!.decorView).flatMap { it.texts() })
            dialog.onBackPressed()
            // The dismissal only takes effect after the main looper runs.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)

            // The last clickable without text is the back arrow, which finishes the activity.
            clickables(a).last { it.texts().isEmpty() }.click()
            assertTrue(a.isFinishing)
        }
        // the target pages are plain pages under their entry's title
        ActivityScenario.launch<FragmentHolderActivity>(page).check { assertTrue("code_68a82254" in screenTexts(it)) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun headerTurnsOpaqueWithTheScrollClampedAtFullWhite() {
        open { a ->
            val root = a.window.decorView
            // Samples a pixel 4 px in from the top-right corner, inside the header.
            fun headerPixel() = draw(a).getPixel(root.width - 4, 4)
            fun scrollBy(px: Float) {
                // Scrolls through the first node that exposes ScrollBy, then idles the looper five
                // times 200 ms so the header settles.
                composeNodes(root).first { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!(0f, px)
                repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
            }
            val under = headerPixel()
            scrollBy(100f)
            // white at alpha 100 of 255 over the same top image
            val mixed = headerPixel()
            listOf(16, 8, 0).forEach { shift ->
                val c = under shr shift and 0xFF
                // Each RGB channel must equal white blended at 100/255 over the pixel before the
                // scroll: a channel of 40 gives 40 + 215 × 100 / 255 ≈ 124.3, within 2.
                assertEquals(c + (255 - c) * 100 / 255.0, (mixed shr shift and 0xFF).toDouble(), 2.0)
            }
            scrollBy(200f)
            // After 300 px in total, past 255, the header stays pure white.
            assertEquals(Color.WHITE, headerPixel())
        }
    }

    @Test
    fun constraintContentsLayOutTheGridItemAndTheSignCard() = Robolectric.buildActivity(ComponentActivity::class.java).setup().check { activity ->
        val vm = FuliViewModel()
        activity.setContent {
            Column {
                ConstraintLayout(Modifier.size(160.dp, 88.dp)) {
                    // The grid item gets fresh state holders, a Ref, the ConstraintLayout scope
                    // and a Channel of capacity 8; the composable it returns is invoked at once.
                    FuliGridItemConstraintLayout(
                        remember { mutableStateOf(Unit) }, remember { Ref() }, this, remember { Channel(8) },
                        remember { mutableStateOf(null) }, remember { mutableStateOf(null) }, "grid", "des", R.mipmap.fuli61
                    )()
                }
                ConstraintLayout(Modifier.size(320.dp, 182.dp)) {
                    // The sign card gets FuliSignVo(5, 2, 3) and a two-day list; only the row
                    // order and the rule button are checked.
                    FuliSignItemConstraintLayout(
                        remember { mutableStateOf(Unit) }, remember { Ref() }, this, remember { Channel(8) },
                        remember { mutableStateOf(null) }, remember { mutableStateOf(null) }, vm, FuliSignVo(5, 2, 3),
                        remember { mutableStateListOf(FuliSignDayVo(1, "01.01"), FuliSignDayVo(3, "01.02", reward = 5)) }
                    )()
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val nodes = composeNodes(activity.window.decorView)
        fun at(text: String) = nodes.first { text in it.texts() }.boundsInRoot
        // The description starts exactly where the title ends.
        assertEquals(at("grid").bottom, at("des").top)
        val icon = nodes.first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("grid") }
        // At mdpi one dp is one pixel, so the icon's bottom right sits at the 160 by 88 corner of
        // its box.
        assertEquals(Offset(160f, 88f), icon.boundsInRoot.bottomRight)
        // The rows stack from top to bottom: header label, streak text, then the day strip.
        assertTrue(at("code_68a82258").bottom <= at("code_68a822592天code_68a8225b3天").top && at("今天").top >= at("code_68a822592天code_68a8225b3天").bottom)
        // The one clickable without text is the rule button, placed right after the header label.
        val question = nodes.first { it.config.contains(SemanticsActions.OnClick) && it.texts().isEmpty() }
        assertEquals(at("code_68a82258").right, question.boundsInRoot.left)
        question.click()
        // Clicking it only sets ruleDlg in the model passed in.
        assertTrue(vm.ruleDlg.value)
    }
}
