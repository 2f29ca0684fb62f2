/*
 * Tests the VIP page and the Plus daily-benefit page for a signed-in user against BackendRule,
 * signing out after each test. The VIP test checks the member card, opens the played-games sheet
 * and follows a game to its detail. The Plus test moves the selection between two tiles, claims,
 * and reads the coins from backend state. The last test calls the benefit formula directly through
 * reflection.
 */
package com.sy277.v31.vip

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import backend.int
import backend.obj
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.clickables
import com.sy277.app.screenTexts
import com.sy277.app.model.UserInfoModel
import com.sy277.app.texts
import com.sy277.app.waitUntil
import com.sy277.jp.page.plus.JPPlusActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class VipPlusTest {
    @get:Rule
    val server = BackendRule()

    @Before
    fun signIn() = server.signIn()

    @After
    fun signOut() = UserInfoModel.getInstance().logout()

    /**
     * Counts a node only if its semantics carry no Disabled flag; the selected tile and a claimed
     * button are disabled, which is what the assertions rely on.
     */
    private fun clickable(activity: Activity, text: String) = clickables(activity).any { text in it.texts() && !it.config.contains(SemanticsProperties.Disabled) }

    @Test
    fun vipPageShowsTheCardAndThePlayedGamesSheet() {
        ActivityScenario.launch(JPVipActivity::class.java).check { activity ->
            waitUntil { "Player One" in screenTexts(activity) }
            // "成长值 1200/2000" shows the user's growth value over the next level's threshold at
            // VIP2.
            assertTrue(screenTexts(activity).containsAll(listOf("VIP2", "成长值 1200/2000", "有效期至 2026-12-31")))
            assertFalse("Moon Kingdom" in screenTexts(activity))
            // The sheet opens from its label, which carries the count of played games, 3.
            clickText(activity, "我玩过的游戏 (3)")
            waitUntil { "Moon Kingdom" in screenTexts(activity) }
            assertTrue(screenTexts(activity).containsAll(listOf("Dragon Legend", "Star Voyage")))
            clickText(activity, "Moon Kingdom")
            val detail = shadowOf(activity.application).nextStartedActivity
            assertEquals("com.sy277.app1.view.GameDetailFragment", detail.getStringExtra("fragment"))
            // 104 is the id the backend data gives "Moon Kingdom".
            assertEquals(104, detail.getBundleExtra("args")!!.getInt("gameid"))
        }
    }

    @Test
    fun plusSelectionMovesWithTapsAndAClaimFlipsToClaimed() {
        ActivityScenario.launch(JPPlusActivity::class.java).check { activity ->
            // tile 1 carries the user's multiplier (1.5 at VIP2), tile 2 the base amount
            waitUntil { "7.5福利币" in screenTexts(activity) }
            val tile2 = "5code_68a822a2"
            // Tile 1 starts selected and is therefore disabled; tapping tile 2 swaps which of the
            // two is disabled.
            assertFalse(clickable(activity, "7.5福利币"))
            clickText(activity, tile2)
            assertFalse(clickable(activity, tile2))
            assertTrue(clickable(activity, "7.5福利币"))

            clickText(activity, "立即领取")
            waitUntil { "已领取" in screenTexts(activity) }
            assertFalse(clickable(activity, "已领取"))
            // The claim is checked in backend state, not only on screen: member 1001 ends with 3
            // coins.
            assertEquals(3, server.backend.state.obj("vip").obj("members").obj("1001").int("coins"))
        }
    }

    @Test
    fun benefitsAreTheBase5TimesTheMultiplier() {
        // PlusDailyButtonKt is the class holding the top-level functions of PlusDailyButton.kt;
        // getBenefitsStr is not public, so access is forced, and invoke takes null because the
        // method is static.
        val rule = Class.forName("com.sy277.jp.page.plus.PlusDailyButtonKt")
            .getDeclaredMethod("getBenefitsStr", Float::class.java).apply { isAccessible = true }
        // 5 × 1 = 5, 5 × 1.5 = 7.5 and 5 × 2 = 10; whole results come out without a ".0".
        assertEquals(listOf("5", "7.5", "10"), listOf(1f, 1.5f, 2f).map { rule.invoke(null, it) })
    }
}
