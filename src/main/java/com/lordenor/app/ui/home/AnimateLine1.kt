/*
 * Animates the given value to 1 with a 500 ms tween and suspends until it finishes.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateLine1(line1: Animatable<Float, AnimationVector1D>) {
    line1.animateTo(1f, tween(500))
}
