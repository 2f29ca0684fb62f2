/*
 * Compose tests for header widgets, run in a bare ComponentActivity. The first test composes
 * MainHeaderNavigationConstraintContent from literal state holders, then logs what its two tap
 * callbacks receive. The second places boxes in a 300 by 200 dp ConstraintLayout using the
 * header's constraint objects, and checks their bounds. It then invokes the tab actions and the
 * search callback directly. The mdpi qualifier makes one dp one pixel, so dp sizes compare
 * directly with the float bounds.
 */
package com.sy277.v26.widget

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.composeNodes
import com.sy277.app.draw
import com.sy277.app.screenTexts
import com.sy277.app1.AppModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.roundToInt

/**
 * Silences the compiler's visibility error, so declarations not public to this module can be
 * referenced from the test.
 */
@Suppress("INVISIBLE_REFERENCE")
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-mdpi")
class HeaderWidgetsTest {

    @Test
    fun constraintContentShowsTheGameTypeMenuAndRoutesTaps() = Robolectric.buildActivity(ComponentActivity::class.java).setup().check { activity ->
        val taps = ArrayList<Any>()
        activity.setContent {
            ConstraintLayout(Modifier.fillMaxSize()) {
                // The arguments are positional: the "hint" list feeds the search hint, the state
                // of 5 feeds the badge, and the game types feed the menu. The first lambda
                // receives header item statuses, and the two-argument lambda receives a menu index
                // with its item.
                MainHeaderNavigationConstraintContent(
                    remember { mutableStateOf(null) }, remember { Ref<androidx.constraintlayout.compose.CompositionSource>() },
                    this, remember { kotlinx.coroutines.channels.Channel(8) }, remember { mutableStateOf(null) }, remember { mutableStateOf(null) },
                    { taps.add(it) }, remember { mutableStateListOf("hint") }, remember { mutableStateOf(5) },
                    listOf(WanGameTypeVo("手游"), WanGameTypeVo("H5")), { i, vo -> taps.add("$i ${vo.name}") }, 0, Color.Red, Color.Gray, null
                ).invoke()
            }
        }
        // "5" and "hint" show that the badge state and the hint list reached the screen.
        assertTrue(screenTexts(activity).containsAll(listOf("手游", "H5", "5", "hint", "下载")))
        clickText(activity, "H5")
        clickText(activity, "下载")
        // Tapping "H5", at index 1, logs "1 H5", and the download tap passes
        // MainHeaderItemStatus.DOWNLOAD_END to the first callback, in that order.
        assertEquals(listOf("1 H5", MainHeaderItemStatus.DOWNLOAD_END), taps)
    }

    @Test
    fun smallConstraintsAndActionsPlaceAndReport() = Robolectric.buildActivity(ComponentActivity::class.java).setup().check { activity ->
        val tabs = ArrayList<String>()
        activity.setContent {
            ConstraintLayout(Modifier.size(300.dp, 200.dp)) {
                // One reference per box; every box except the anchor is placed only by the
                // constraint object under test.
                val (anchor, download, message, badge, row, search) = createRefs()
                Box(Modifier.size(100.dp, 40.dp).testTag("anchor").constrainAs(anchor) {})
                // SearchConstraint(anchor) starts download at the anchor's end: left = 100, the
                // anchor's width.
                Box(Modifier.size(20.dp).testTag("download").constrainAs(download, SearchConstraint(anchor)))
                Box(Modifier.size(20.dp).testTag("message").constrainAs(message, DownloadConstraint(anchor, download)))
                Box(Modifier.size(10.dp).testTag("badge").constrainAs(badge, StartAfterSearchConstraint(anchor)))
                Box(Modifier.height(30.dp).testTag("row").constrainAs(row, FullWidthBottomConstraints))
                Box(Modifier.height(30.dp).testTag("search").constrainAs(search, SearchBoxConstraint(message)))
            }
        }
        // Forces layout and drawing, so the semantics nodes have bounds before they are read.
        draw(activity)
        val nodes = composeNodes(activity.window.decorView)
        fun bounds(tag: String) = nodes.first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.boundsInRoot
        assertEquals(bounds("anchor").right, bounds("download").left)
        // message must sit right of download and stop at least 12 short of the 300 right edge.
        assertTrue(bounds("message").left >= bounds("download").right && bounds("message").right <= 300f - 12f)
        assertEquals(154f, bounds("badge").left)
        assertEquals(300f, bounds("row").width)
        assertEquals(200f, bounds("row").bottom)
        assertEquals(43f, bounds("search").left)
        // The search box ends 35 before message starts; both are rounded, so float error does not
        // fail the comparison.
        assertEquals((bounds("message").left - 35f).roundToInt(), bounds("search").right.roundToInt())

        // The actions are invoked without any UI; each passes its tab's name to the callback.
        DownloadTabAction { tabs.add(it) }()
        MessageTabAction { tabs.add(it) }()
        assertEquals(listOf("download", "message"), tabs)
        SearchTextChanged()("dragon")
        // SearchTextChanged writes to the static AppModel.searchText, which is how the typed text
        // is read back here.
        assertEquals("dragon", AppModel.searchText)
    }
}
