/*
 * Tests the header of MainActivity against BackendRule: the tabs of the menu the backend serves,
 * how header taps route to the download manager, messages and search, and the unread badge once a
 * user is signed in. Each test launches MainActivity and polls screenTexts until the expected text
 * appears before acting on it.
 */
package com.sy277.v21.ui

import androidx.test.core.app.ActivityScenario
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.click
import com.sy277.app.clickables
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.game.GameDownloadManagerFragment
import com.sy277.app.core.view.message.MessageMainFragment
import com.sy277.app.core.view.search.SearchFragment
import com.sy277.app.screenTexts
import com.sy277.app.texts
import com.sy277.app.waitUntil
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
@Config(qualifiers = "zh-rCN")
class HomeTest {
    @get:Rule
    val server = BackendRule()

    @Test
    fun startShowsTheHomeWithTheMenuFromTheBackend() {
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "推荐" in screenTexts(activity) }
            val texts = screenTexts(activity)
            // "Dragon Legend" comes from the backend's game data, so its presence shows the home
            // loaded remote content as well as the menu.
            assertTrue(texts.containsAll(listOf("推荐", "新游", "排行", "BT", "下载", "Dragon Legend")))
            // the first tab is selected on entry: the body shows its page
            waitUntil { "88VIP" in screenTexts(activity) }
            // texts was captured before the wait above; the badge test shows "3" as the signed-in
            // unread count.
            assertFalse("no badge while signed out", texts.contains("3"))
        }
    }

    @Test
    fun headerTapsRoute() {
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "新游" in screenTexts(activity) }
            clickText(activity, "新游")
            // Waits for a text of the page that the "新游" tab opens, so the taps below act on a
            // settled layout.
            waitUntil { "code_68a82220" in screenTexts(activity) }

            // the message column stands beside the download column, not across it
            val (downloadColumn, messageColumn) = listOf("下载", "code_68a82378").map { t -> clickables(activity).first { t in it.texts() }.boundsInRoot }
            // Bounds are in root coordinates, so a right edge at or before the other's left edge
            // places the message column to the left of the download column.
            assertTrue(messageColumn.right <= downloadColumn.left)
            val app = shadowOf(activity.application)
            clickText(activity, "下载")
            // nextStartedActivity removes the intent it returns, so each tap must be followed by
            // exactly one read, in the same order.
            assertEquals(GameDownloadManagerFragment::class.java.name, app.nextStartedActivity.getStringExtra("fragment"))
            clickText(activity, "code_68a82378")
            val message = app.nextStartedActivity
            assertEquals(FragmentHolderActivity::class.java.name, message.component!!.className)
            assertEquals(MessageMainFragment::class.java.name, message.getStringExtra("fragment"))
            // the search box is the header's first clickable element without a text of its own
            clickables(activity).first { it.texts().isEmpty() }.click()
            assertEquals(SearchFragment::class.java.name, app.nextStartedActivity.getStringExtra("fragment"))
        }
    }

    @Test
    fun badgeShowsTheUnreadCountOfTheSignedInUser() {
        server.signIn()
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "3" in screenTexts(activity) }
        }
    }
}
