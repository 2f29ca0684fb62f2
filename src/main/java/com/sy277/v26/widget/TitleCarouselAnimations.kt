/*
 * Drives a title swap by running four Animatable tweens as sibling coroutines in the receiver
 * scope, so cancelling that scope stops all of them. Both offsets move over the full duration,
 * while the alpha change is split: the new title fades in during the first half and the old one
 * fades out during the second.
 */
package com.sy277.v26.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Starts the four title transitions concurrently; the returned job is the old title's fade-out.
fun CoroutineScope.launchTitleCarouselAnimations(
    newTitleOffsetY: Animatable<Float, AnimationVector1D>,
    animationDurationMillis: Int,
    easing: Easing,
    oldTitleOffsetY: Animatable<Float, AnimationVector1D>,
    newTitleAlpha: Animatable<Float, AnimationVector1D>,
    oldTitleAlpha: Animatable<Float, AnimationVector1D>,
): Job {
    launch {
        newTitleOffsetY.animateTo(
            targetValue = -60f,
            animationSpec = tween(durationMillis = animationDurationMillis, easing = easing)
        )
    }
    launch {
        oldTitleOffsetY.animateTo(
            targetValue = 60f,
            animationSpec = tween(durationMillis = animationDurationMillis, easing = easing)
        )
    }
    launch {
        newTitleAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = animationDurationMillis / 2, easing = easing)
        )
    }
    // With 400ms, the fade-in runs from 0 to 200ms and this fade-out waits 200ms, then runs from
    // 200 to 400ms, so the job ends with the offsets. Odd durations lose a millisecond to integer
    // division.
    return launch {
        oldTitleAlpha.animateTo(
            targetValue = 0f,
            animationSpec = tween(
                durationMillis = animationDurationMillis / 2,
                delayMillis = animationDurationMillis / 2,
                easing = easing
            )
        )
    }
}
