/*
 * Draws a gear icon on a square Canvas of the given size. One tooth outline is built pointing up
 * from the centre and painted eight times, rotated about the centre. Stacked circles then form the
 * body, an offset highlight, an inner disc and a dark hub with a ring. Every measure is a fraction
 * of r, half the smaller canvas side.
 */
package com.lordenor.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Engrenagem em vetor, desenhada no tamanho dado.
 */
@Composable
fun GearIcon(modifier: Modifier = Modifier, size: Dp = 40.dp) {
    Canvas(modifier.size(size)) {
        val c = center
        // Using minDimension keeps the whole gear inside the canvas even when the modifier makes
        // it non-square.
        val r = this.size.minDimension / 2f
        val grad = Brush.linearGradient(
            listOf(Color(0xFFFFE27A), Color(0xFFF5B400), Color(0xFFB87400)),
            start = Offset(0f, 0f), end = Offset(this.size.width, this.size.height),
        )
        // 8 dentes
        val path = Path()
        // The tooth base is 0.34r wide at 0.62r from the centre. It narrows to 0.26r at 0.98r, and
        // the quadratic control point at 1.04r rounds the tip.
        val tw = r * 0.17f; val th = r * 0.62f
        path.moveTo(c.x - tw, c.y - th)
        path.lineTo(c.x - r * 0.13f, c.y - r * 0.98f)
        path.quadraticTo(c.x, c.y - r * 1.04f, c.x + r * 0.13f, c.y - r * 0.98f)
        path.lineTo(c.x + tw, c.y - th)
        path.close()
        // Eight copies at 45° steps cover the full 360°. The body circle drawn next hides the
        // tooth bases.
        repeat(8) { i ->
            rotate(i * 45f, c) { drawPath(path, grad) }
        }
        drawCircle(grad, radius = r * 0.74f, center = c)
        drawCircle(Color.White.copy(alpha = 0.25f), r * 0.62f, Offset(c.x - r * 0.12f, c.y - r * 0.14f))
        drawCircle(grad, radius = r * 0.58f, center = c)
        drawCircle(Color(0xFF15120A), r * 0.30f, c)
        drawCircle(Color(0xFFFFE27A).copy(alpha = 0.6f), r * 0.30f, c, style = Stroke(r * 0.06f))
    }
}
