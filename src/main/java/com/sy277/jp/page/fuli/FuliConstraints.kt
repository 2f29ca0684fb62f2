@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.page.fuli

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel

// The constraint blocks, effects and click of the two ConstraintLayout content classes; each one
// does what the inline twin in GridItem / FuliSignItem (FuliScreen.kt) does.

/** At the parent's top start corner (the grid item's title). */
internal object FuliGridTitleConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
    }
}

/** At the parent's top start corner (the sign card's title). */
internal object FuliSignTitleConstraints : (ConstrainScope) -> Unit by FuliGridTitleConstraints

/** At the parent's bottom end corner (the grid item's icon). */
internal object FuliGridIconConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        end.linkTo(parent.end)
        bottom.linkTo(parent.bottom)
    }
}

/** Right under above, on its start edge. */
internal open class FuliGridDesConstraints(private val above: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(above.bottom)
        start.linkTo(above.start)
    }
}

/** The streak line, under the sign card's title. */
internal class FuliSignTipConstraints(text: ConstrainedLayoutReference) : FuliGridDesConstraints(text)

/** The day strip, under the streak line. */
internal class FuliSignDaysConstraints(tip: ConstrainedLayoutReference) : FuliGridDesConstraints(tip)

/** The question icon: centred on the title's height, right after it. */
internal class FuliSignQuestionConstraints(private val text: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(text.top)
        bottom.linkTo(text.bottom)
        start.linkTo(text.end)
    }
}

/** Opens the sign-in rules dialog. */
internal class FuliSignQuestionClick(private val vm: FuliViewModel) : () -> Unit {
    override fun invoke() {
        vm.ruleDlg.value = true
    }
}

/** Tells the ConstraintLayout to measure again when the scope's helpers changed. */
internal open class FuliGridItemEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val channel: Channel<Any?>,
) : () -> Unit {
    override fun invoke() {
        if (scope.helpersHashCode != start.value || scope.helpersHashCode != end.value) {
            start.value = scope.helpersHashCode
            end.value = scope.helpersHashCode
            channel.trySend(Unit)
        }
    }
}

/** The same effect for the sign card. */
internal class FuliSignItemEffect(
    scope: ConstraintLayoutScope,
    start: MutableState<Any?>,
    end: MutableState<Any?>,
    channel: Channel<Any?>,
) : FuliGridItemEffect(scope, start, end, channel)
