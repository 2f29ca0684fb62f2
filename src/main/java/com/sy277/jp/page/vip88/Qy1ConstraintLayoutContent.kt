/*
 * Composes the body of a ConstraintLayout that shows a title, a count line, one package card and a
 * row with a details link. It uses state and a channel passed in by the caller. Each call first
 * marks the content tracker and the composition source, then resets the scope and creates six
 * references. Every child links to those references through remembered constrain blocks. After the
 * composition is applied, a side effect sends the rebuilt scope on the channel, but only when the
 * start and end states differ.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.page.vip88

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app2.jp.compounent.Space
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.Black
import com.sy277.jp.C2
import com.sy277.jp.C8
import com.sy277.jp.RCS12
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/**
 * The constructor takes shared layout state, the data to show and the view model used by the link;
 * instances only read them, except for the state writes in invoke.
 */
internal class Qy1ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintLayoutScope>,
    private val start: MutableState<*>,
    private val end: MutableState<*>,
    private val data: Vip88Data,
    private val vm: Vip88VM,
) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun invoke() {
        // Writing this state on every pass tells whatever reads it that the content has been
        // composed again.
        contentTracker.value = Unit
        // The source moves only from Unknown to Content; any other value is left as it was.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears what the scope recorded in the previous pass before new references and
        // constraints are declared, so each pass builds them from scratch.
        scope.reset()
        val (refTitle, refCount, refNo1, refColumnNo2, refColumnNo3, refLink) = scope.createRefs()
        // 标题
        T(
            text = I18nHelper.getStr(R.string.vip88page),
            size = 15.5f,
            color = C2,
            modifier = with(scope) {
                // The block is remembered with the reference it reads as key, so its lambda stays
                // the same across recompositions until that reference changes. The title then
                // starts at the card's left edge, not at the parent's.
                Modifier.constrainAs(
                    ref = refTitle,
                    constrainBlock = remember<ConstrainScope.() -> Unit>(
                        refNo1,
                    ) {
                        {
                            top.linkTo(parent.top)
                            start.linkTo(refNo1.start)
                        }
                    }
                )
            },
            true
        )
        // 数量
        Text(
            text = buildAnnotatedString {
                append(I18nHelper.getStr(R.string.yiyou))
                withStyle(
                    SpanStyle(
                        color = Color(0xFFF05512),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.W500
                    )
                ) {
                    append(data.totalCount)
                    append(I18nHelper.getStr(R.string.ren))
                }
                append(I18nHelper.getStr(R.string.kaitong))
            },
            modifier = with(scope) {
                // The count sits right after the title and shares its bottom line, so text of
                // different sizes lines up on the baseline side.
                Modifier.constrainAs(
                    ref = refCount,
                    constrainBlock = remember<ConstrainScope.() -> Unit>(
                        refTitle,
                    ) {
                        {
                            start.linkTo(refTitle.end)
                            bottom.linkTo(refTitle.bottom)
                        }
                    }
                )
            },
            color = C8,
            fontSize = 11.5.sp,
        )

        // 第一个套餐卡片
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = with(scope) {
                // The shadow is applied before the background so both use RCS12. The card's top is
                // 20.dp below the title and its bottom links to the link row's top, while the link
                // row's top links back to the card's bottom, which chains the two vertically.
                Modifier
                    .width(310.dp)
                    .shadow(
                        elevation = 8.dp,
                        shape = RCS12,
                        spotColor = Color(0x299A5E21)
                    )
                    .background(Color(0xFFF9F9F9), RCS12)
                    .wrapContentHeight()
                    .constrainAs(
                        ref = refNo1,
                        constrainBlock = remember<ConstrainScope.() -> Unit>(
                            refTitle,
                            refLink,
                        ) {
                            {
                                // Centring on the parent fixes the card horizontally; the title
                                // and the link row take their start from the card.
                                centerHorizontallyTo(parent)
                                top.linkTo(refTitle.bottom, 20.dp)
                                bottom.linkTo(refLink.top)
                            }
                        }
                    )
            }
        ) {
            // Space(12) and the Space(12) at the end pad the card's top and bottom inside the
            // background.
            Space(12)
            Text(
                text = buildAnnotatedString {
                    append(I18nHelper.getStr(R.string.lisheng))
                    withStyle(
                        SpanStyle(
                            color = Color(0xFFE32C2C),
                            fontWeight = FontWeight.Bold,
                            fontSize = 23.sp,
                        )
                    ) {
                        append(data.yearvipdata.no1.price)
                        append(I18nHelper.getStr(R.string.yuan))
                    }
                    append(", ")
                    append(I18nHelper.getStr(R.string.vip88page22))
                    withStyle(
                        SpanStyle(
                            color = Color(0xFFE32C2C),
                            fontWeight = FontWeight.Bold,
                            fontSize = 23.sp,
                        )
                    ) {
                        append(data.yearvipdata.no2.rate)
                    }
                    append(I18nHelper.getStr(R.string.fulibi))
                },
                modifier = Modifier
                    .drawBehind {
                        // The path is a sliver under the text's bottom edge that reaches 12.dp
                        // past each side. It is 6.dp tall at both ends and tapers to nothing in
                        // the middle. For example, with density 3, a width of 200 and a height of
                        // 60, it starts at (-36, 42) and curves through a control point at (100,
                        // 78) to (236, 42). The curve's midpoint is 0.25·42 + 0.5·78 + 0.25·42 =
                        // 60, which is the bottom edge. It then runs down to (236, 60), back to
                        // (-36, 60), and closes.
                        val w = size.width
                        val h = size.height
                        val path = Path().apply {
                            moveTo(
                                x = -12.dp.roundToPx().toFloat(),
                                y = h - 6.dp.roundToPx().toFloat()
                            )
                            quadraticBezierTo(
                                x1 = w / 2,
                                y1 = h + 6.dp.roundToPx().toFloat(),
                                x2 = w + 12.dp.roundToPx().toFloat(),
                                y2 = h - 6.dp.roundToPx().toFloat()
                            )
                            lineTo(
                                x = w + 12.dp.roundToPx().toFloat(),
                                y = h
                            )
                            lineTo(
                                x = -12.dp.roundToPx().toFloat(),
                                y = h
                            )
                            close()
                        }
                        drawPath(path, Color(0xFFFED7CA))
                    },
                color = Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.W500,
            )

            // Each inner list becomes one row, with 10 units of space above it.
            data.yearvipdata.no1.pages.forEach { row ->
                Space(10)
                Row(
                    Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Every cell has weight 1f, so the cells in a row share its width equally
                    // whatever the number of icons.
                    row.forEach { icon ->
                        Box(
                            Modifier
                                .weight(1f)
                                .wrapContentHeight(),
                            contentAlignment = Alignment.Center,

                            ) {
                            // An empty icon string still leaves its weighted Box in place, so the
                            // cell stays as a blank slot and the other icons keep their positions.
                            if (icon.isNotEmpty()) {
                                // FillWidth scales each image to the 76.dp width and takes its
                                // height from the image's aspect ratio.
                                GlideImage(
                                    model = icon,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(horizontal = 6.dp)
                                        .width(
                                            76.dp
                                        ),
                                    contentScale = ContentScale.FillWidth,
                                )
                            }

                        }
                    }
                }
            }

            Space(12)
        }

        Row(
            with(scope) {
                // The link row is 12.dp below the card, starts at the card's left edge and keeps
                // 24.dp above the parent's bottom, which closes the vertical chain.
                Modifier
                    .constrainAs(
                        ref = refLink,
                        constrainBlock = remember<ConstrainScope.() -> Unit>(
                            refNo1,
                        ) {
                            {
                                top.linkTo(refNo1.bottom, 12.dp)
                                start.linkTo(refNo1.start)
                                bottom.linkTo(parent.bottom, 24.dp)
                            }
                        }
                    )
                    .wrapContentSize()
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            T(
                text = I18nHelper.getStr(R.string.vip88_t1),
                size = 11.5f,
                color = C8,
            )
            T(
                text = I18nHelper.getStr(R.string.liaojiexiangqing) + ">",
                size = 11.5f,
                color = Color(0xFFF05512),
                modifier = Modifier.click(
                    remember(vm) {
                        {
                            vm.openDetail()
                        }
                    }
                )
            )
        }
        // Hand the rebuilt scope to the layout once this composition is applied
        SideEffect {
            // trySend does not suspend. If the channel cannot take the scope at that moment, the
            // send result is ignored and the scope is not delivered on this pass.
            if (start.value != end.value) {
                channel.trySend(scope)
            }
        }
    }
}
