/*
 * Tests opening games from the new-games screen. openFromNewGames chains three launches:
 * JPActivity on page 1, where one of the three entry images is tapped; then the
 * ComposeNewGameActivity that tap started, where the named game is tapped; then the
 * FragmentHolderActivity detail page. Robolectric only records started intents, so each step
 * relaunches the intent the previous step produced. The test reserves game 105 for user 1001 in
 * backend state. It then opens one upcoming game and one earlier game, and checks the booking and
 * download rows of each detail page.
 */
package com.sy277.v26.compose

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.click
import com.sy277.app.clickText
import com.sy277.app.clickables
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.screenTexts
import com.sy277.app.texts
import com.sy277.app.waitUntil
import com.sy277.app1.view.page
import com.sy277.app2.jp.JPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.roundToInt

/** The new-games screen's three 34dp entry images: upcoming, earlier, servers. */
private fun entries(a: Activity) = clickables(a).filter { it.texts().isEmpty() && it.size.height == (34 * a.resources.displayMetrics.density).roundToInt() }

/**
 * Signed in, taps the new-games screen's entry of page (0 upcoming, 1 earlier), checks the list, taps the game
 * named name there and opens the detail page it starts.
 */
fun openFromNewGames(page: Int, name: String, list: (List<String>) -> Unit = {}, check: (FragmentHolderActivity) -> Unit) {
    // The application shadow records every intent started from any of the three screens, so one
    // reference serves all the steps.
    val app = ApplicationProvider.getApplicationContext<Application>()
    ActivityScenario.launch<JPActivity>(Intent(app, JPActivity::class.java).putExtra("page", 1)).check { a ->
        waitUntil(a) { entries(a).size == 3 }
        entries(a)[page].click()
    }
    lateinit var detail: Intent
    // detail is assigned inside this check block and used only after it returns, which is why it
    // is lateinit and not a val.
    ActivityScenario.launch<ComposeNewGameActivity>(shadowOf(app).nextStartedActivity).check { a ->
        waitUntil { name in screenTexts(a) }
        list(screenTexts(a))
        clickText(a, name)
        // Read right after the tap so that this intent, and not an earlier one, becomes the detail
        // page.
        detail = shadowOf(app).nextStartedActivity
    }
    ActivityScenario.launch<FragmentHolderActivity>(detail).check(check)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w411dp-h3000dp")
class ComposeNewGameActivityTest {
    @get:Rule
    val server = BackendRule()

    @Test
    fun upcomingGamesOpenInBookingModeEarlierOnesAsUsual() {
        server.signIn()
        // Adds a reservation by user 1001 for game 105; the detail page is then expected to show
        // "已预约".
        server.backend.state.getAsJsonObject("game_extra").getAsJsonArray("reservations")
            .add(JsonObject().apply { addProperty("uid", 1001); addProperty("gameid", 105) })
        // The list check confirms page 0 lists upcoming games only: the released "Dragon Legend"
        // must be absent.
        openFromNewGames(0, "Apple Orchard", { assertFalse("Dragon Legend" in it) }) { a ->
            val vb = a.page().vb
            waitUntil(a) { vb.tvBook.text == "已预约" }
            assertEquals(View.VISIBLE, vb.tvBook.visibility)
            // In booking mode the download row is hidden while the booking button shows.
            assertEquals(View.GONE, vb.llDownload.visibility)
        }
        openFromNewGames(1, "Star Voyage", { assertFalse("Apple Orchard" in it) }) { a ->
            waitUntil(a) { a.page().mGameVo != null }
            assertEquals(102, a.page().arguments!!.getInt("gameid"))
            assertEquals(View.GONE, a.page().vb.tvBook.visibility)
        }
    }
}
