/*
 * Springs the given value to 1 and suspends until it settles.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

private suspend fun animateLogoIn(logoIn: Animatable<Float, AnimationVector1D>) {
    // A damping ratio of 0.5 is below 1, so the value overshoots 1 before settling.
    logoIn.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 140f))
}
