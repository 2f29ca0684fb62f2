/*
 * Lays out the left part of a game list item inside a Compose ConstraintLayout: icon, optional new
 * badge, name, optional keyword chip, a row with the hot count and genre, then either up to three
 * labels or a one-line summary. The class is used as the layout's content lambda, and it shares
 * tracker, source, start/end and channel state with the code that builds it. Each call resets the
 * scope, recreates refs and attaches constraint objects. After composition it compares the scope's
 * helper hash with start/end and signals the channel when they differ. The file-level suppression
 * permits references to declarations not normally visible from this package.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.component

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app2.jp.compounent.T
import com.sy277.jp.black1
import com.sy277.jp.c6
import com.sy277.jp.c8
import com.sy277.jp.cf3f9ff
import com.sy277.jp.cF6
import com.sy277.jp.cMain
import com.sy277.jp.RCS4
import com.sy277.v26.widget.DiscountTag
import kotlinx.coroutines.channels.Channel

internal class GameItemLeftConstraintContent(
    private val contentTracker: MutableState<Any?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val vo: GameInfoVo,
    private val context: Context,
    private val isShowZk:Boolean
):@Composable ()->Unit {



    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    override operator fun invoke() {
        // Written on every composition of the content, before any layout children are emitted.
        contentTracker.value = Unit
        // Only an Unknown source is promoted to Content, so a source already set elsewhere is left
        // unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears refs and helpers from the previous pass before `createRefs`, so every
        // recomposition builds the constraint set from scratch instead of adding to the old one.
        scope.reset()

        // `keyWord` is created unconditionally but only bound when `gamename_b` is non-empty.
        val (logo,title,keyWord) = scope.createRefs()
        GlideImage(
            modifier = with(scope) {
                // Each constraint object is remembered and keyed by the refs it depends on, so it
                // is rebuilt only when those refs change rather than on every recomposition.
                Modifier.size(80.dp).constrainAs(
                logo,
                remember { GameItemLogoConstraint() }
            ) },
            model = vo.gameicon,
            contentDescription = null,
            requestBuilderTransform = remember(context) { GameItemLogoTransform(context) }
        )
        // Only the exact value 1 shows the badge; any other value skips it and creates no extra
        // ref.
        if (vo.if_newest==1) {
            val tag = scope.createRef()
            Image(
                painter = painterResource(id = R.mipmap.gi_new),
                contentDescription = null,
                modifier = with(scope) {
                    Modifier.size(30.dp).constrainAs(
                    tag,
                    remember(logo) { GameItemNewBadgeConstraint(logo) }
                ) },
                contentScale = ContentScale.FillBounds
            )
        }

        Text(
            modifier = with(scope) {
                // Width is capped at 165 dp, and `maxLines` = 1 keeps the name on one line; a null
                // name renders as empty text.
                Modifier.widthIn(0.dp, 165.dp).constrainAs(
                title,
                remember(logo) { GameItemTitleConstraint(logo) }
            ) },
            text = vo.gamename_a?:"",
            fontSize = 15.5.sp,
            color = black1,
            fontWeight = FontWeight.W700,
            lineHeight = 16.sp,
            maxLines = 1,
        )

        // A null second name counts as empty, so the chip and its constraint appear only for real
        // text.
        if ((vo.gamename_b?:"").isNotEmpty()) {

            T(
                modifier = with(scope) {
                    Modifier
                        .widthIn(0.dp, 165.dp)
                        .background(
                            color = cF6,
                            shape = RCS4
                        )
                        .padding(horizontal = 4.5.dp, vertical = 1.dp).constrainAs(
                    keyWord,
                    remember(title) { GameItemKeywordConstraint(title) }
                ) },
                text = vo.gamename_b?:"",
                size = 11f,
                color = c6,
            )

        }

        // The hot row is always emitted and positioned against the logo, whatever the branches
        // above chose.
        val hotRow = scope.createRef()
        Row (
            modifier = with(scope) {
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight().constrainAs(
               hotRow,
                remember(logo) { GameItemHotRowConstraint(logo) }
            ) },
            verticalAlignment = Alignment.CenterVertically
        ){
            Image(painter = painterResource(id = R.mipmap.yxitem_huo),contentDescription = "",
                modifier= Modifier.height(14.dp), contentScale = ContentScale.FillHeight)
            T(
                modifier = Modifier.padding(start = 2.dp),
                text = vo.hot_num.toString(),
                size = 11f,
                color = c8,
            )

            T(
                modifier = Modifier.padding(start = 11.dp),
                text = vo.genre_str?:"",
                size = 11f,
                color = c8,
            )


        }

        // When isShowZk is set, the labels come from itemLabelsWithDiscount instead of itemLabels. A
        // null or empty list falls through to the summary.
        val labels = if (isShowZk) vo.itemLabelsWithDiscount() else vo.itemLabels()
        // For an empty label list, the labels branch yields to the summary text below.
        if (!labels.isNullOrEmpty()) {
            val labelRow = scope.createRef()
            Row (
                    modifier = with(scope) {
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight().constrainAs(
                    labelRow,
                   remember(logo) { GameItemLabelRowConstraint(logo) }
                ) },
                verticalAlignment = Alignment.Top
            ){


                // An explicit iterator with a counter lets the loop stop after three items without
                // copying the list.
                val iterator = labels.iterator()

                // at most three labels are shown
                var count = 0
                // Every consumed label counts, even one that draws nothing. With labels ["pic_x",
                // "a", "b", "c"], the loop handles "pic_x", "a" and "b", then stops; "pic_x"
                // matches no image, so only two chips show.
                while (iterator.hasNext() && count < 3) {
                    val label = iterator.next()
                    if (label.startsWith("pic_")) {
                        // `replace` removes every occurrence of the prefix, so "pic_speed" becomes
                        // "speed" and selects the speed image; unknown suffixes emit nothing.
                        when (label.replace("pic_","")) {
                            "speed" -> Image(painter = painterResource(id = R.mipmap.yxitem_tag_speed),contentDescription = "",
                                modifier= Modifier.height(20.dp), contentScale = ContentScale.FillHeight)
                            "648" -> Image(painter = painterResource(id = R.mipmap.yxitem_tag_648),contentDescription = "",
                                modifier= Modifier.height(20.dp), contentScale = ContentScale.FillHeight)
                        }
                    } else if(label.startsWith("zk_")){
                        // The whole label, prefix included, is passed on unchanged.
                        DiscountTag(label)
                    } else{
                        // Any label without a recognised prefix becomes a 20 dp high rounded chip
                        // with the label text centred.
                        Box(modifier = Modifier
                            .height(20.dp)
                            .background(cf3f9ff, shape = RCS4)
                            .padding(horizontal = 4.dp, vertical = 1.5.dp)
                            .wrapContentSize()
                            ,contentAlignment = Alignment.Center
                        ){

                            T(
                                modifier = Modifier,
                                text = label,
                                size = 11f,
                                color = cMain,
                            )
                        }
                    }
                    // The 6 dp gap follows every handled label, including the last and any that
                    // drew nothing.
                    Spacer(modifier = Modifier.size(6.dp))
                    count++
                }
            }
        }else {
            // The summary is only emitted when there are no labels, and its constraint is keyed on
            // both logo and title.
            val summary = scope.createRef()
            T(
                modifier = with(scope) {
                    Modifier
                        .widthIn(0.dp, 165.dp)
                        .wrapContentHeight().constrainAs(
                   summary,
                    remember(logo, title) { GameItemSummaryConstraint(logo,title) }
                ) },
                text =vo.game_summary ?: "",
                size = 11f,
                color = c8,
                singleLine = true
            )
        }

        // tells the layout to update when the helpers changed
        SideEffect {
            // Runs after each successful composition. If either stored value differs from the
            // current helper hash, both are updated and a signal is sent with non-suspending
            // `trySend`, so unchanged helpers send nothing.
            if (scope.helpersHashCode != start.value || scope.helpersHashCode != end.value) {
                start.value = scope.helpersHashCode
                end.value = scope.helpersHashCode
                channel.trySend(Unit)
            }
        }
    }
}
