/*
 * Draws a sign-related card as ConstraintLayout content: a bold 18-sp localized title, a clickable
 * question icon, a tip line showing sign.continueDays and sign.totalDays, and a horizontally
 * scrolling row with one item per entry of signList. The handshake matches the grid item. invoke
 * writes the tracker, moves the composition source from Unknown to Content once, and resets the
 * scope before creating four references. It then passes a FuliSignItemEffect, remembered on scope
 * and channel, to SideEffect. Because signList is a snapshot list, adding or removing days
 * recomposes the row.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.page.fuli

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.sy277.app.R
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.FC7300
import com.sy277.jp.c6A3F1D
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

internal class FuliSignItemConstraintLayout(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val vm: FuliViewModel,
    private val sign: FuliSignVo,
    private val signList: SnapshotStateList<FuliSignDayVo>
) {

    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        // Only the first composition changes the source; any later value is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        with(scope) {
            // Without this reset, references from the last pass would linger and the four refs
            // below would not be the freshly created set.
            reset()
            val (text, question, tip, signRow) = createRefs()
            T(
                text = I18nHelper.getStr(R.string.code_68a82258),
                size = 18f,
                color = c6A3F1D,
                modifier = Modifier.constrainAs(text, FuliSignTitleConstraints),
                isBold = true
            )
            // The click handler is remembered per vm, so it stays the same instance across
            // recompositions. Because size comes before padding, the 28-dp box loses 6 dp on each
            // side, leaving the drawable 16 dp.
            Image(
                painter = painterResource(id = R.drawable.fuli_question),
                contentDescription = null,
                modifier = Modifier.constrainAs(
                    question, remember(text) { FuliSignQuestionConstraints(text) })
                    .click(remember(vm) { FuliSignQuestionClick(vm) })
                    .size(28.dp)
                    .padding(6.dp)
            )
            // Each count gets FC7300 at 12 sp, and the literal 天 follows it. With continueDays 3
            // and totalDays 10, the line reads: first string, 3, 天, second string, 10, 天.
            val tipText = buildAnnotatedString {
                append(I18nHelper.getStr(R.string.code_68a82259))
                withStyle(SpanStyle(color = FC7300, fontSize = 12.sp)) {
                    append(sign.continueDays.toString())
                }
                append("天")
                append(I18nHelper.getStr(R.string.code_68a8225b))
                withStyle(SpanStyle(color = FC7300, fontSize = 12.sp)) {
                    append(sign.totalDays.toString())
                }
                append("天")
            }
            // The line height equals the font size, 12 sp, so the single line takes no extra
            // vertical space.
            Text(
                text = tipText,
                modifier = Modifier.constrainAs(tip, remember(text) { FuliSignTipConstraints(text) }),
                color = c6A3F1D,
                fontSize = 12.sp,
                lineHeight = 12.sp
            )
            // Remembering the scroll state keeps the row's offset across recompositions.
            val scrollState = rememberScrollState()
            Row(
                modifier = Modifier.horizontalScroll(scrollState)
                    .constrainAs(signRow, remember(tip) { FuliSignDaysConstraints(tip) })
            ) {
                // Each day is drawn by its type; other types draw nothing
                for (day in signList) {
                    // For example, a list with types 1, 3, 5 draws a miss item and a today item
                    // and skips the third entry.
                    when (day.type) {
                        1 -> FuliSignMissItem(day)
                        2 -> FuliSignOrItem(day)
                        3 -> FuliSignTodayItem(day)
                    }
                }
            }
        }
        // The effect is rebuilt only when scope or channel changes, and it runs after each
        // committed composition.
        SideEffect(
            remember(scope, channel) {
                FuliSignItemEffect(
                    scope = scope,
                    start = start,
                    end = end,
                    channel = channel
                )
            }
        )
    }
}
