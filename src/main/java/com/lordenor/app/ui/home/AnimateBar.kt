package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Linear easing keeps progress proportional to time: 0.5 at 3000 ms.
 */
private suspend fun animateBar(bar: Animatable<Float, AnimationVector1D>) {
    // El “bar” tarda 6s
    bar.animateTo(1f, tween(6000, easing = LinearEasing))
}
