package com.lordenor.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.lordenor.app.core.brand.LocalAppColors

/**
 * Focus affordance for D-pad/remote navigation: a primary-coloured border
 * ring plus a subtle scale lift while the element is focused.
 */
fun Modifier.focusHighlight(shape: Shape = RoundedCornerShape(10.dp)): Modifier =
    composed {
        // Focus state lives per element through composed and remember. It starts false, so nothing
        // is highlighted until the first focus event.
        var focused by remember { mutableStateOf(false) }
        val colors = LocalAppColors.current
        // onFocusChanged reports the focus target after it, so the caller's focusable or clickable
        // must follow this modifier.
        this
            .onFocusChanged { focused = it.isFocused }
            .scale(if (focused) 1.04f else 1f)
            .border(
                width = 2.dp,
                color = if (focused) colors.primary else Color.Transparent,
                shape = shape
            )
    }

/**
 * Bolder focus treatment: while focused, the element is raised above its
 * siblings with [zIndex], scaled by [grow], given a primary-coloured
 * [shadow] glow and a 4dp primary-coloured border.
 */
fun Modifier.focusGlow(
    shape: Shape = RoundedCornerShape(10.dp),
    grow: Float = 1.08f
): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    val colors = LocalAppColors.current
    // Scale is draw-only, so neighbours stay put. At 1.08 a 100dp tile draws at 108dp, 4dp over
    // each side, and zIndex keeps that overhang above siblings.
    this
        .onFocusChanged { focused = it.isFocused }
        .zIndex(if (focused) 1f else 0f)
        .scale(if (focused) grow else 1f)
        .shadow(
            elevation = if (focused) 22.dp else 0.dp,
            shape = shape,
            ambientColor = colors.primary,
            spotColor = colors.primary
        )
        .border(
            width = if (focused) 4.dp else 0.dp,
            color = if (focused) colors.primary else Color.Transparent,
            shape = shape
        )
}
