/*
 * Animates the given value to 1 with a 600 ms tween, suspending until the animation completes.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateLine2(line2: Animatable<Float, AnimationVector1D>) {
    line2.animateTo(1f, tween(600))
}
