/*
 * Waits before easing the given value to 1, so the impact starts after a pause and settles with
 * fast-out-slow-in easing.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

private suspend fun animateImpact(impact: Animatable<Float, AnimationVector1D>) {
    // The 420 ms pause counts toward the call's total of about 1.3 s.
    delay(420)
    impact.animateTo(1f, tween(900, easing = FastOutSlowInEasing))
}
