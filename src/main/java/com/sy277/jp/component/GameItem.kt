/*
 * A clickable game row in a Compose ConstraintLayout, plus the constraint and image pieces its
 * content uses. GameItem remembers a few state holders and a conflated channel across
 * recompositions. It passes them, along with the layout scope, the game and the context, to
 * GameItemLeftConstraintContent. Each constraint class is a function object on ConstrainScope,
 * placed relative to the logo or title reference it is built with. This lets the content pass it
 * wherever a constrainAs block is expected.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.component

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.view.GameDetailFragment
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/** A game row: icon, name, tags, hot count and labels (GameItemLeftConstraintContent); a tap runs onTap, then opens the game. */
@Composable
fun GameItem(vo: GameInfoVo, modifier: Modifier, onTap: () -> Unit = {}) {
    val context = LocalContext.current
    val tracker = remember { mutableStateOf<Any?>(Unit) }
    val source = remember { Ref<CompositionSource>().apply { value = CompositionSource.Unknown } }
    // CONFLATED keeps only the latest value, so repeated sends before a read collapse into one.
    val channel = remember { Channel<Any?>(Channel.CONFLATED) }
    val start = remember { mutableStateOf<Any?>(null) }
    val end = remember { mutableStateOf<Any?>(null) }
    // The whole row is the tap target; onTap runs first, and the detail page opens in the same
    // click.
    ConstraintLayout(modifier.click {
        onTap()
        FragmentHolderActivity.startFragmentInActivity(context, GameDetailFragment.newInstance(vo.gameid, vo.game_type))
    }) {
        // GameItemLeftConstraintContent returns a function, and the trailing () runs it here,
        // inside the layout's scope.
        GameItemLeftConstraintContent(tracker, source, this, channel, start, end, vo, context, true)()
    }
}

/** The 80dp icon, at the start, centred. */
class GameItemLogoConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) { start.linkTo(parent.start); centerVerticallyTo(parent) }
}

/** The icon's rounded corners. */
class GameItemLogoTransform(private val context: Context) : (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> {
    override fun invoke(request: RequestBuilder<Drawable>): RequestBuilder<Drawable> =
        request.transform(CenterCrop(), RoundedCorners((12 * context.resources.displayMetrics.density).toInt()))
}

/** The "new" badge on the icon's top-start corner. */
class GameItemNewBadgeConstraint(private val logo: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) { top.linkTo(logo.top); start.linkTo(logo.start) }
}

/** The name, right of the icon's top. */
class GameItemTitleConstraint(private val logo: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) { top.linkTo(logo.top, 4.dp); start.linkTo(logo.end, 10.dp) }
}

/** The keyword chip after the name. */
class GameItemKeywordConstraint(private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) { centerVerticallyTo(title); start.linkTo(title.end, 6.dp) }
}

/** The hot and genre row, right of the icon's middle. */
class GameItemHotRowConstraint(private val logo: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        // Linking both sides with fillToConstraints makes the row span from 10dp after the icon to
        // the parent's end, since the 10dp is only the start margin.
        centerVerticallyTo(logo); linkTo(logo.end, parent.end, 10.dp); width = Dimension.fillToConstraints
    }
}

/** The labels row, right of the icon's bottom. */
class GameItemLabelRowConstraint(private val logo: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        // The same span as the hot row, but pinned 4dp above the icon's bottom.
        bottom.linkTo(logo.bottom, 4.dp); linkTo(logo.end, parent.end, 10.dp); width = Dimension.fillToConstraints
    }
}

/** The summary, under the name at the icon's bottom. */
class GameItemSummaryConstraint(private val logo: ConstrainedLayoutReference, private val title: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    /**
     * The summary shares the name's start edge, so it stays lined up with the title wherever the
     * title is placed.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) { start.linkTo(title.start); bottom.linkTo(logo.bottom, 4.dp) }
}
