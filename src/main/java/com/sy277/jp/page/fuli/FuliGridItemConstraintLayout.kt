/*
 * Draws one grid item as ConstraintLayout content: a bold 16-sp title, a description constrained
 * against the title, and an icon image. The caller supplies the layout scope, the content tracker,
 * the composition-source ref, the channel and the start and end states. invoke writes the tracker,
 * marks the source as Content if it is still Unknown, then resets the scope and rebuilds its
 * references. After each successful composition it hands a remembered FuliGridItemEffect, which
 * shares the start, end and channel values, to SideEffect.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.jp.page.fuli

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.sy277.app2.jp.compounent.T
import com.sy277.jp.C6A3F1D
import kotlinx.coroutines.channels.Channel

internal class FuliGridItemConstraintLayout(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val title: String,
    private val des: String,
    private val icon: Int,
) {

    @Composable
    operator fun invoke() {
        // Writing the shared tracker on every composition notifies any reader of that state that
        // this content has just been recomposed.
        contentTracker.value = Unit
        // Only the first pass moves the source out of Unknown; later passes leave the value as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        with(scope) {
            // Clearing the references from the previous pass makes createRefs hand out a fresh set
            // in the same order each time.
            reset()
            val (titleRef, desRef, imageRef) = createRefs()
            T(
                text = title,
                size = 16.0f,
                color = C6A3F1D,
                modifier = Modifier.constrainAs(titleRef, FuliGridTitleConstraints),
                isBold = true
            )
            T(
                text = des,
                color = C6A3F1D,
                modifier = Modifier.constrainAs(desRef, remember(titleRef) {
                    // Keyed on titleRef so the constraints are rebuilt only when that reference
                    // changes.
                    FuliGridDesConstraints(titleRef)
                })
            )
            // icon must name a drawable resource; title doubles as the accessibility description.
            Image(
                painter = painterResource(id = icon),
                contentDescription = title,
                modifier = Modifier.constrainAs(imageRef, FuliGridIconConstraints)
            )
        }
        // The effect is remembered per scope and channel pair, so recompositions reuse one
        // instance, and SideEffect runs it after each composition that commits.
        SideEffect(
            remember(scope, channel) {
                FuliGridItemEffect(
                    scope = scope,
                    start = start,
                    end = end,
                    channel = channel
                )
            }
        )
    }
}
