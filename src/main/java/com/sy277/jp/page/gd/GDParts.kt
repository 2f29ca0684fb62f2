/*
 * Builds the sections of a game detail page as composables: a video with its cover, a screenshot
 * strip, the tab that switches between them, the header, the news list, the launch notice and two
 * rows of games. Each section only lays out data it is given. Taps go out through a callback or
 * open BrowserActivity or a FragmentHolderActivity directly. GDVideo keeps one piece of local
 * state, whether playback has begun, and hands the VideoView it creates to GSYVideoManager. Most
 * sections reuse the same white, padded Block modifier.
 */
package com.sy277.jp.page.gd

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app1.model.game.DetailBaseVo
import com.sy277.app1.model.game.DetailCpVo
import com.sy277.app1.model.game.DetailLikeVo
import com.sy277.app1.model.game.DetailOnlineVo
import com.sy277.app1.view.GameDetailFragment
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.jp.compounent.TB
import com.sy277.jp.CMain
import com.sy277.jp.RCS10
import com.sy277.jp.RCS4
import com.sy277.jp.black1
import com.sy277.jp.c8
import com.sy277.jp.cf3f9ff
import com.sy277.jp.white
import com.sy277.v31.click

/** The white block every part of the page sits in. */
private val Block = Modifier.fillMaxWidth().background(white).padding(horizontal = 12.dp).padding(bottom = 13.dp)

/** The video: its cover with a play mark, then the player (kept by GSYVideoManager for the page). */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GDVideo(videoUrl: String, coverUrl: String) {
    // Keyed by videoUrl, so a new URL goes back to the cover instead of playing at once. Nothing
    // here sets the flag back to false.
    var playing by remember(videoUrl) { mutableStateOf(false) }
    // The whole 211dp box takes the tap, so tapping the running player sets playing to true again
    // and changes nothing.
    Box(Modifier.fillMaxWidth().height(211.dp).background(Color.Black).click { playing = true }, contentAlignment = Alignment.Center) {
        if (playing) {
            // The factory runs once each time playing turns true, so the URI is set and start is
            // called a single time. No update block re-reads videoUrl.
            AndroidView({ ctx ->
                VideoView(ctx).apply {
                    // Releases every video GSYVideoManager holds before registering this view as
                    // its player.
                    GSYVideoManager.releaseAllVideos()
                    GSYVideoManager.player = this
                    setVideoURI(Uri.parse(videoUrl))
                    start()
                }
            }, Modifier.fillMaxSize())
        } else {
            // The cover is cropped to fill the box, and the play mark is drawn over it in the
            // centre.
            GlideImage(coverUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            TB("▶", 36f, white)
        }
    }
}

/** The screenshots, side by side. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GDImage(list: List<String>) {
    // Each URL becomes a fixed 120×211dp tile, cropped to fill. An empty list leaves only the
    // padded white strip.
    LazyRow(Modifier.fillMaxWidth().background(white).padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(list) { GlideImage(it, null, Modifier.width(120.dp).height(211.dp).clip(RCS10), contentScale = ContentScale.Crop) }
    }
}

/** The switch between the video (true) and the screenshots. */
@Composable
fun GDResTab(isVideo: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().background(white).padding(8.dp), horizontalArrangement = Arrangement.Center) {
        // Each pair is a video flag and its label. The entry whose flag equals isVideo is drawn as
        // selected, and a tap reports its flag even when that entry is already selected.
        listOf(true to R.string.gd_video, false to R.string.gd_pic).forEach { (video, label) ->
            T(stringResource(label), 13f, if (video == isVideo) CMain else c8, Modifier.padding(horizontal = 12.dp).click { onChange(video) }, video == isVideo)
        }
    }
}

/** The game's header: icon, names, genre and size, flags, discount, summary and description. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GDBase(vo: DetailBaseVo) {
    // The header is the only section that adds top padding to Block.
    Column(Block.padding(top = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlideImage(vo.icon, null, Modifier.size(72.dp).clip(RCS10))
            Column(Modifier.padding(start = 12.dp)) {
                TB(vo.name1, 17f, black1)
                // When name2 is empty, its line is left out.
                if (vo.name2.isNotEmpty()) T(vo.name2, 12f, c8)
                // This line always shows, so an empty genre still renders as " · " followed by the
                // size.
                T("${vo.genre} · ${vo.size}", 12f, c8)
                Row {
                    // free and jiasu each add one chip. When both are false, the row stays empty.
                    if (vo.free) Tag(stringResource(R.string.gd_free))
                    if (vo.jiasu) Tag(stringResource(R.string.gd_jiasu))
                }
            }
        }
        // An empty discount hides both the price cut and its info. For example, "3" shows "3折"
        // followed by discountInfo.
        if (vo.discount.isNotEmpty()) {
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                TB(vo.discount + "折", 18f, Color(0xFFF0205B))
                T(vo.discountInfo, 12f, c8, Modifier.padding(start = 8.dp))
            }
        }
        T(vo.intro, 13f, black1, Modifier.padding(top = 10.dp))
        T(vo.description, 12f, c8, Modifier.padding(top = 6.dp))
    }
}

/**
 * Flag chip used only by GDBase. The padding before the background gives a 6dp gap after each
 * chip, and the padding after it gives 4dp of room on each side of the text.
 */
@Composable
private fun Tag(text: String) = T(text, 11f, CMain, Modifier.padding(end = 6.dp).background(cf3f9ff, RCS4).padding(horizontal = 4.dp))

/** The game's activities and news; a tap opens one in the browser. */
@Composable
fun DetailActivities(ctx: Context, list: List<GameInfoVo.NewslistBean>) {
    Column(Block) {
        TB(stringResource(R.string.gd_activity), 15f, black1, Modifier.padding(bottom = 6.dp))
        // One tappable line per item. A null title shows as empty, and the url goes to
        // BrowserActivity unchanged.
        list.forEach { n ->
            T(n.title.orEmpty(), 13f, black1, Modifier.fillMaxWidth().padding(vertical = 4.dp).click { BrowserActivity.newInstance(ctx as? Activity, n.url) })
        }
    }
}

/** The launch notice. */
@Composable
fun DetailOnline(vo: DetailOnlineVo) {
    Column(Block) {
        TB(stringResource(R.string.gd_online), 15f, black1, Modifier.padding(bottom = 6.dp))
        T(vo.text, 12f, c8)
    }
}

/** More games of the developer; a tap opens the game's page. */
@Composable
fun DetailCP(ctx: Context, vo: DetailCpVo) = GameRow(stringResource(R.string.gd_cp_title), vo.cs) {
    // The tapped game's gameid and game_type pick the detail fragment, which opens in its own
    // FragmentHolderActivity.
    FragmentHolderActivity.startFragmentInActivity(ctx, GameDetailFragment.newInstance(it.gameid, it.game_type))
}

/** Games the player may also like. */
@Composable
fun DetailLike(vo: DetailLikeVo, onClick: (GameInfoVo?) -> Unit) = GameRow(stringResource(R.string.gd_like_title), vo.list, onClick)

/**
 * Shared by DetailCP and DetailLike. Games scroll sideways in fixed 64dp columns, and each tap
 * passes that column's game to onClick.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun GameRow(title: String, games: List<GameInfoVo>, onClick: (GameInfoVo) -> Unit) {
    Column(Block) {
        TB(title, 15f, black1, Modifier.padding(bottom = 8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(games) { g ->
                Column(Modifier.width(64.dp).click { onClick(g) }, horizontalAlignment = Alignment.CenterHorizontally) {
                    // Missing icon or name values become empty strings, so a game with partial
                    // data still takes a column.
                    GlideImage(g.gameicon.orEmpty(), null, Modifier.size(56.dp).clip(RCS10))
                    T(g.gamename_a.orEmpty(), 11f, black1, singleLine = true)
                }
            }
        }
    }
}
