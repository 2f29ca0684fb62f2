/*
 * Drives the game detail page under Robolectric against a BackendRule whose JSON state the tests
 * both seed and read back. Each test opens the page through openGame, which hands the launched
 * FragmentHolderActivity to a check block. The helpers then read on-screen texts, clickable views,
 * the latest toast, the latest dialog and the next started activity to follow each tap. Comment
 * lists are read straight from the XRecyclerView adapter's data, so assertions see header rows,
 * comments, empty items and the footer in adapter order. Two tests also watch for uncaught
 * exceptions and for callbacks that arrive after their view model store is cleared.
 */
package com.sy277.app1.view

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Call
import backend.Raw
import backend.int
import backend.objects
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.sy277.app.BackendRule
import com.sy277.app.R
import com.sy277.app.base.BaseRecyclerAdapter
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.click
import com.sy277.app.clickables
import com.sy277.app.core.data.model.community.comment.CommentInfoVo
import com.sy277.app.core.data.model.game.GameDataVo
import com.sy277.app.core.data.model.nodata.EmptyDataVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.vm.game.GameViewModel
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.community.comment.WriteCommentsFragment
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.screenTexts
import com.sy277.app.texts
import com.sy277.app.waitUntil
import com.sy277.app1.model.game.DetailFooterVo
import com.sy277.app1.model.game.GameQaVo
import com.sy277.v26.compose.openFromNewGames
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opens the detail page of gameid the way the app does: FragmentHolderActivity with the fragment's intent. */
fun openGame(gameid: Int, type: Int = 1, check: (FragmentHolderActivity) -> Unit) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // The intent that startFragmentInActivity sends is read back from the shadow application's
    // recorded starts and launched explicitly, because Robolectric records started activities
    // rather than running them; type defaults to 1.
    FragmentHolderActivity.startFragmentInActivity(app, GameDetailFragment.newInstance(gameid, type))
    ActivityScenario.launch<FragmentHolderActivity>(shadowOf(app).nextStartedActivity).check(check)
}

/**
 * first() throws when no GameDetailFragment is attached, so this is only usable once the activity
 * has been launched and its fragment added.
 */
fun FragmentHolderActivity.page() = supportFragmentManager.fragments.filterIsInstance<GameDetailFragment>().first()

/**
 * Matches the latest toast exactly; an earlier toast with the same text also passes if none was
 * shown after it.
 */
fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

/**
 * Each call consumes one recorded start from the shadow application, so two calls in a row return
 * different intents, or null once none are left.
 */
fun nextStarted(a: FragmentHolderActivity) = shadowOf(a.application).nextStartedActivity

/** The records (uid, key) of the stand-in's game_extra list. */
fun BackendRule.extra(list: String) = backend.state.getAsJsonObject("game_extra").getAsJsonArray(list).objects()

/**
 * Depth-first flattening: the view itself comes first, then each child's subtree in child order; a
 * view that is not a ViewGroup yields just itself.
 */
fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

/**
 * Fails if no dialog has been shown, and throws on the cast if the latest dialog is not an
 * AlertDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/**
 * The zh-CN locale makes the asserted strings the Chinese ones, and the 3000 dp height lets a long
 * page keep more rows laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w411dp-h3000dp")
class GameDetailTest {
    /**
     * A fresh rule serves every request of each test; tests edit its JSON state directly and read
     * records back through extra().
     */
    @get:Rule
    val server = BackendRule()

    @Test
    fun loadsAndShowsTheGameAndItsLinks() {
        openGame(101) { a ->
            waitUntil { "Blade Heart" in screenTexts(a) }
            // The screen is read once after Blade Heart appears, so every listed text must already
            // be present in that same snapshot.
            val texts = screenTexts(a)
            assertTrue(texts.containsAll(listOf("Dragon Legend", "RPG 传奇 · 256.5MB", "免费", "1折", "jckxf", "¥648", "Launch gift: a 648 coupon for everyone",
                "S2 Noon opens today at noon.", "厂商游戏", "猜你喜欢", "立即下载", "▶")))
            // Only the ending of the server row is matched, because the text before the server
            // name is not fixed in this test.
            assertTrue(texts.any { it.endsWith(" S2 Noon") })
            // video first; the tab switches to the screenshots
            clickText(a, "图片")
            // The play marker disappearing shows that the media area moved from the video to the
            // screenshots.
            waitUntil { "▶" !in screenTexts(a) }
            // the banner from the stand-in (the only clickable part without a text after the welfare strip) jumps to its game
            waitUntil { clickables(a).count { it.texts().isEmpty() } == 3 }
            clickables(a).last { it.texts().isEmpty() }.click()
            // The banner's target is read from the args bundle of the recorded start, so the jump
            // is checked without opening the new page.
            assertEquals(102, nextStarted(a).getBundleExtra("args")!!.getInt("gameid"))
            a.page().vb.ivSetting.performClick()
            // The settings menu is an AlertDialog list; its first two entries are checked by
            // adapter position.
            assertEquals(listOf("分享", "游戏主页"), (0..1).map { latestDialog().listView.adapter.getItem(it) })
            // a liked game takes this page's place
            clickText(a, "Blade Heart")
            waitUntil { "开始玩" in screenTexts(a) }
            // page() takes the first detail fragment, so this asserts that the one now found
            // carries 103 and not the earlier 101.
            assertEquals(103, a.page().arguments!!.getInt("gameid"))
            a.page().vb.ivBack.performClick()
            // Back on the detail page finishes the whole host activity.
            assertTrue(a.isFinishing)
        }
        // An unknown id ends in the not-found toast; the block does not use the activity.
        openGame(999) { toast("游戏不存在") }
    }

    @Test
    fun couponFavouriteAndBooking() {
        openGame(101) { a ->
            waitUntil { "领取" in screenTexts(a) }
            val vb = a.page().vb
            vb.tvGameDetailFavorite.performClick()
            // While signed out, favouriting starts LoginActivity instead of calling the backend.
            assertEquals(LoginActivity::class.java.name, nextStarted(a).component!!.className)
            server.signIn()
            // Twelve comments make up one full first page; waiting for them gives a baseline that
            // the later reload check compares against.
            waitUntil(a) { comments(a).second.count { it is CommentInfoVo.DataBean } == 12 }
            // Kept for a reference comparison: after the coupon reload, the list must hold new
            // objects and not this one.
            val first = comments(a).second.first { it is CommentInfoVo.DataBean }
            clickText(a, "领取")
            toast("领取成功")
            waitUntil { "已领取" in screenTexts(a) }
            // the reload starts the list over: one set of header rows and the first comment page again
            waitUntil(a) { comments(a).second.let { d -> d.none { it === first } && d.count { it is CommentInfoVo.DataBean } == 12 } }
            // Exactly one GameQaVo row shows that the header rows were replaced by the reload
            // rather than added a second time.
            assertEquals(1, comments(a).second.count { it is GameQaVo })
            // The claim is stored in the backend's claimed list with coupon id 9001.
            assertEquals(9001, server.extra("claimed").single().int("coupon_id"))
            vb.tvGameDetailFavorite.performClick()
            toast("收藏成功")
            // The button text flips between 取消 and 收藏 with the state, and the backend's favorites
            // list follows each tap.
            assertEquals("取消", vb.tvGameDetailFavorite.text)
            assertEquals(101, server.extra("favorites").single().int("gameid"))
            vb.tvGameDetailFavorite.performClick()
            toast("取消收藏成功")
            assertEquals("收藏", vb.tvGameDetailFavorite.text)
            assertTrue(server.extra("favorites").isEmpty())
        }
        // This game, reached from the new-games list, has no download bar; its community tab
        // answers with a toast and the pager stays on page 0.
        openFromNewGames(0, "Apple Orchard") { a ->
            val vb = a.page().vb
            waitUntil { "Apple Orchard" in screenTexts(a) }
            assertEquals(View.GONE, vb.llDownload.visibility)
            vb.tabCommunity.performClick()
            toast("code_68a82215")
            assertEquals(0, vb.child.currentItem)
            vb.tvBook.performClick()
            waitUntil(a) { vb.tvBook.text == "已预约" }
            assertTrue(latestDialog().isShowing)
            // Booking relabels the button, shows a dialog and stores one reservation for game 105.
            assertEquals(105, server.extra("reservations").single().int("gameid"))
            vb.tvBook.performClick()
            // A second tap asks for confirmation, and the positive button cancels the reservation.
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil(a) { vb.tvBook.text == "预约" }
            assertTrue(server.extra("reservations").isEmpty())
        }
    }

    @Test
    fun adRequestThatFailsOrAnswersNothingLeavesTheAppRunning() {
        // Uncaught exceptions from any thread are collected instead of ending the run; the
        // previous handler is put back in finally.
        val errors = Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            // the connection drops (offline), then an empty answer
            listOf<(Call) -> Any?>({ throw IllegalStateException("connection dropped") }, { Raw(ByteArray(0), "application/json") }).forEach { answer ->
                val asked = AtomicBoolean()
                // The banner route is replaced for each answer; asked shows that the request
                // really reached it.
                server.backend.route("index.php/Banner/game_banner") { call -> asked.set(true); answer(call) }
                openGame(101) { a ->
                    waitUntil { asked.get() }
                    // The pause gives a failing answer time to surface on a background thread
                    // before the page is checked.
                    Thread.sleep(500)
                    waitUntil { "Dragon Legend" in screenTexts(a) }
                }
            }
            // Neither answer may leave an uncaught throwable behind.
            assertEquals(emptyList<Throwable>(), errors.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /**
     * Returns the first XRecyclerView under the pager together with its adapter's data; the
     * unchecked cast assumes the adapter is a BaseRecyclerAdapter.
     */
    private fun comments(a: FragmentHolderActivity): Pair<XRecyclerView, List<Any>> {
        val rv = a.page().vb.child.views().filterIsInstance<XRecyclerView>().first()
        @Suppress("UNCHECKED_CAST")
        return rv to (rv.adapter as BaseRecyclerAdapter<Any>).data
    }

    @Test
    fun commentsPageReplyLikeWriteAndShare() {
        server.signIn()
        openGame(101) { a ->
            val vb = a.page().vb
            vb.tabCommunity.performClick()
            waitUntil(a) { comments(a).second.count { it is CommentInfoVo.DataBean } == 12 }
            val (rv, data) = comments(a)
            // Reporting an idle scroll state directly asks XRecyclerView for the next page without
            // a real scroll.
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            waitUntil(a) { data.last() is DetailFooterVo }
            val list = data.filterIsInstance<CommentInfoVo.DataBean>()
            // 12 + 2: the second page adds two comments, and only the last one in the list, cid 1,
            // carries isLast.
            assertEquals(14, list.size)
            assertEquals(listOf(1), list.filter { it.isLast }.map { it.cid })
            // the newest comment comes first; reply to it
            fun row(): View {
                // Measuring and laying out at full height binds the first comment's holder;
                // findViewHolderForAdapterPosition returns null for rows that are not bound.
                rv.measure(0, 0)
                rv.layout(0, 0, 1000, rv.measuredHeight)
                return rv.findViewHolderForAdapterPosition(data.indexOf(list[0]))!!.itemView
            }
            row().findViewById<TextView>(R.id.tv_reply).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val views = dialog.window!!.decorView.views()
            // The reply dialog is searched through its own decor view; its first EditText and
            // first Button are used.
            views.filterIsInstance<EditText>().first().setText("Me too")
            views.filterIsInstance<Button>().first().performClick()
            toast("回复成功")
            // The new reply goes to the front of the comment's own reply list, and the count rises
            // to 2.
            assertEquals(listOf("Me too", "Agreed!"), list[0].reply_list.map { it.content })
            assertEquals(2, list[0].reply_count)
            assertFalse(dialog.isShowing)
            // cid 14 is the first comment shown, and the backend appends the reply to the end of
            // its replies array.
            assertEquals("Me too", server.extra("comments").first { it.int("cid") == 14 }.getAsJsonArray("replies").last().asJsonObject.get("content").asString)
            row().findViewById<TextView>(R.id.tv_like).performClick()
            // Liking updates the row's own bean in place: like_count reaches 5 and me_like becomes
            // 1.
            waitUntil(a) { list[0].like_count == 5 && list[0].me_like == 1 }
            assertEquals(14, server.extra("likes").single().int("cid"))
            vb.tvGameDetailShare.performClick()
            // Idling the main looper commits the transaction that adds WriteCommentsFragment.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(a.supportFragmentManager.fragments.any { it is WriteCommentsFragment })
        }
        openGame(101) { a ->
            waitUntil { "Dragon Legend" in screenTexts(a) }
            a.page().vb.ivSetting.performClick()
            // Item 0 of the settings menu is 分享; picking it records one invite on the backend.
            shadowOf(latestDialog().listView).performItemClick(0)
            waitUntil(a) { server.extra("invites").size == 1 }
        }
    }

    @Test
    fun commentPagingEnds() {
        server.signIn()
        // an empty first page shows the empty item and ends at once
        openGame(102) { a ->
            a.page().vb.tabCommunity.performClick()
            waitUntil(a) { comments(a).second.lastOrNull() is DetailFooterVo }
            // A single EmptyDataVo marks the empty first page, and the footer arrives without any
            // load-more tap.
            assertEquals(1, comments(a).second.count { it is EmptyDataVo })
        }
        // a full last page keeps load-more on; the empty next page adds only the footer
        server.backend.state.getAsJsonObject("game_extra").getAsJsonArray("comments").apply { remove(0); remove(0) }
        openGame(101) { a ->
            waitUntil(a) { comments(a).second.count { it is CommentInfoVo.DataBean } == 12 }
            val (rv, data) = comments(a)
            // With a full page the footer is not added yet; it only comes once the following page
            // is empty.
            assertFalse(data.last() is DetailFooterVo)
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            waitUntil(a) { data.last() is DetailFooterVo }
            assertEquals(12, data.count { it is CommentInfoVo.DataBean })
            // The empty second page adds no EmptyDataVo and marks no comment as the last.
            assertFalse(data.any { it is EmptyDataVo || (it is CommentInfoVo.DataBean && it.isLast) })
        }
    }

    @Test
    fun answersAfterThePageIsGoneAreDropped() {
        // Each call builds a GameViewModel in the given store and asks for game 101 with a
        // callback that only sets a flag on success.
        fun request(store: ViewModelStore, answered: AtomicBoolean) =
            ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[GameViewModel::class.java]
                .getGameDetailInfo(101, object : OnBaseCallback<GameDataVo>() {
                    override fun onSuccess(data: GameDataVo?) = answered.set(true)
                })
        val gone = ViewModelStore()
        val goneAnswered = AtomicBoolean()
        request(gone, goneAnswered)
        // Clearing the store clears its view models before their answer can come back.
        gone.clear()
        val liveAnswered = AtomicBoolean()
        request(ViewModelStore(), liveAnswered)
        waitUntil { liveAnswered.get() }
        // Once the live request has answered, a short sleep and a main-looper idle give the
        // cleared request's answer time to arrive; its callback must still not have run.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(goneAnswered.get())
    }
}
