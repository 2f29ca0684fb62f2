/*
 * Checks two parts of the game detail rules with day arithmetic in UTC+8: which server GDServer
 * shows and how it labels that server's day, and the discount texts that DetailBaseVo.from builds
 * from a GameInfoVo. server() makes beans whose begintime is the epoch seconds of a wall time a
 * number of days from today, and label() builds the text expected for such a day. Both follow the
 * clock, so the expected labels hold on any run date.
 */
package com.sy277.jp.page.gd

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.ComposeView
import androidx.test.core.app.ActivityScenario
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.screenTexts
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.model.game.DetailBaseVo
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Instant
import kotlin.time.Clock

@RunWith(RobolectricTestRunner::class)
class GameDetailRulesTest {
    /**
     * Fixed at UTC+8 so that the day boundaries used here do not depend on the machine's zone.
     */
    private val tz = TimeZone.of("UTC+8")

    /** A server opening days from today (UTC+8) at hour:minute. */
    private fun server(name: String, days: Int, hour: Int, minute: Int = 0) = GameInfoVo.ServerListBean().apply {
        servername = name
        val date = Clock.System.now().toLocalDateTime(tz).date.plus(days, DateTimeUnit.DAY)
        // begintime holds epoch seconds as a decimal string.
        begintime = LocalDateTime(date, LocalTime(hour, minute)).toInstant(tz).epochSeconds.toString()
    }

    /** The label of a server days from today: the coded day word within this year, month-day across a new year. */
    private fun label(code: String, days: Int, time: String): String {
        val today = Clock.System.now().toLocalDateTime(tz).date
        val day = today.plus(days, DateTimeUnit.DAY)
        // Across a year change the coded word gives way to month and day padded to width 2, for
        // example 3 January gives " 1- 3 10:00"; an empty code always takes this form.
        return if (code.isNotEmpty() && day.year == today.year) "$code $time" else String.format("%2d-%2d %s", day.month.number, day.day, time)
    }

    @Test
    fun serverPicksTheNextOpeningElseTheLatestAndLabelsItsDay() {
        val list = mutableStateListOf<GameInfoVo.ServerListBean>()
        ActivityScenario.launch(CouponsActivity::class.java).check { a ->
            a.setContentView(ComposeView(a).apply { setContent { GDServer(list) } })
            clickText(a, "动态开服")
            // With an empty list, a tap on the heading only shows a toast.
            assertEquals("code_68a82204", ShadowToast.getTextOfLatestToast())
            list.addAll(listOf(server("S0", -10, 9), server("S1", -1, 10), server("S3", 5, 9), server("S2", 1, 10)))
            // Of servers at -10, -1, +1 and +5 days, S2 tomorrow is shown as the next opening,
            // though S3 is listed before it.
            clickText(a, label("code_68a8220b", 1, "10:00") + " S2")
            // Tapping the shown server row opens a dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            list.removeAll { it.servername == "S2" || it.servername == "S3" }
            // With no future server left, the latest past one, S1 yesterday, is shown.
            assertTrue(label("code_68a8220a", -1, "10:00") + " S1" in screenTexts(a))
            list.removeAll { it.servername == "S1" }
            // S0, ten days back, is expected with the month-day form, as the empty code always
            // gives it.
            assertTrue(label("", -10, "09:00") + " S0" in screenTexts(a))
            list.add(server("S4", 0, 0, 1))
            // S4 at 00:01 today is shown over S0 and labelled with the same-day word plus its
            // time.
            assertTrue("code_68a82209 00:01 S4" in screenTexts(a))
        }
    }

    @Test
    fun discountTextsFollowTheFlashSale() {
        // One hour from now, in epoch seconds.
        val later = Instant.now().epochSecond + 3600
        fun base(show: Int, hide: Int, flash: Int, end: Long) = DetailBaseVo.from(GameInfoVo().apply {
            discount = 0.3f; flash_discount = 0.05f; show_discount = show; hide_discount_label = hide; flash_type = flash; flash_endtime = end
        })
        base(0, 1, 4, later).run { assertEquals("" to "", discount to discountInfo) }
        // The discount 0.3 shows as 3 and the flash 0.05 as 0.5; the info names the flash rate
        // first, then the normal one.
        base(1, 1, 4, later).run { assertEquals("3" to "code_68a821c90.5折, code_68a821ce 3折", discount to discountInfo) }
        // An end time an hour in the past (later minus 7200) drops the flash rate, so the info
        // shows the normal 3 in its place.
        base(0, 0, 5, later - 7200).run { assertEquals("code_68a821c73折, code_68a821ce 3折", discountInfo) }
        base(1, 0, 6, later).run { assertEquals("code_68a821c70.5折, code_68a821ce 3折", discountInfo) }
    }
}
