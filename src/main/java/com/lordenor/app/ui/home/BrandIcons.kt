/*
 * Draws three category icons (TV, clapperboard, popcorn) from Canvas primitives, with every
 * coordinate a fraction of the canvas width or height so the art scales with the composable's
 * size. BrandIconView picks one draw function per icon value. Each function paints back to front:
 * a dark Outline shape drawn slightly larger than the gradient fill laid over it, then badges,
 * then a translucent highlight from shine. The TV splits its ring into a back pass before the body
 * and a front pass after it.
 */
package com.lordenor.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Glossy "3D" category icons in the branding palette (TV, clapperboard, popcorn), drawn on a
 * Canvas with layered gradients rather than image assets, so they stay sharp at any size.
 */
private val Blue1 = Color(0xFF00C8FF); private val Blue2 = Color(0xFF1E5BFF); private val Purple = Color(0xFF8A3BFF)
private val Orange1 = Color(0xFFFFD000); private val Orange2 = Color(0xFFFF5A00); private val Red = Color(0xFFFF2244)
/**
 * Outline sits under most fills. Offsetting it by -0.025w and widening it by 0.05w leaves a 0.025w
 * border on each side.
 */
private val Outline = Color(0xFF0A0E1F); private val White = Color(0xFFF4F7FF)

@Composable
fun BrandIconView(icon: BrandIcon, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Maps each icon value to its drawing; the draw functions share only the palette and
        // shine.
        when (icon) {
            BrandIcon.LIVE -> drawTv(this)
            BrandIcon.MOVIES -> drawClapper(this)
            BrandIcon.SERIES -> drawPopcorn(this)
        }
    }
}

/** The glossy wash across the top of a "screen". */
private fun DrawScope.shine(topLeft: Offset, size: Size, r: Float) {
    drawRoundRect(
        brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.45f), Color.Transparent), topLeft.y, topLeft.y + size.height * 0.5f),
        topLeft = topLeft, size = Size(size.width, size.height * 0.45f), cornerRadius = CornerRadius(r),
    )
}

private fun drawTv(s: DrawScope) = s.run {
    val w = size.width; val h = size.height
    // Two antennas with orb tips. The ring goes behind the body first, then in front (second
    // pass) so the lower half of the orange band reads as passing in front of the blue "screen".
    for (tip in listOf(Offset(w * 0.38f, h * 0.06f), Offset(w * 0.66f, h * 0.02f))) {
        drawLine(Outline, Offset(w * 0.52f, h * 0.30f), tip, strokeWidth = w * 0.06f, cap = StrokeCap.Round)
        // The 0.035w gradient line over the 0.06w dark line leaves a 0.0125w outline on each side.
        drawLine(Brush.linearGradient(listOf(Blue1, Blue2)), Offset(w * 0.52f, h * 0.30f), tip, strokeWidth = w * 0.035f, cap = StrokeCap.Round)
        drawCircle(Outline, w * 0.06f, tip)
        drawCircle(Brush.radialGradient(listOf(Blue1, Blue2), tip, w * 0.05f), w * 0.045f, tip)
    }
    ring(s, front = false)
    // The body spans 0.10w to 0.90w and 0.26h to 0.88h.
    val p = Offset(w * 0.10f, h * 0.26f); val t = Size(w * 0.80f, h * 0.62f); val cr = w * 0.14f
    // Outline band around the gradient body
    drawRoundRect(Outline, p - Offset(w * 0.025f, w * 0.025f), Size(t.width + w * 0.05f, t.height + w * 0.05f), CornerRadius(cr * 1.1f))
    drawRoundRect(Brush.linearGradient(listOf(Blue1, Blue2, Purple), p, p + Offset(t.width, t.height)), p, t, CornerRadius(cr))
    // Indented screen bezel, glossy play badge, shine
    val bz = p + Offset(w * 0.09f, h * 0.08f); val bs = Size(t.width - w * 0.18f, t.height - h * 0.16f)
    drawRoundRect(Outline, bz, bs, CornerRadius(cr * 0.6f))
    // The triangle runs from c.x - 0.8k to c.x + k, so its midpoint is 0.1k right of c.
    val c = Offset(bz.x + bs.width * 0.52f, bz.y + bs.height / 2f); val k = bs.height * 0.30f
    val tri = Path().apply { moveTo(c.x - k * 0.8f, c.y - k); lineTo(c.x + k, c.y); lineTo(c.x - k * 0.8f, c.y + k); close() }
    drawPath(tri, Brush.verticalGradient(listOf(White, Color(0xFFB8C6E6))))
    // Shine is drawn after the bezel and badge so the gloss lies over both.
    shine(p, t, cr)
    ring(s, front = true)
}

/** TV band: split into its own draw call so body/shine layer BETWEEN back/front passes. */
private fun ring(s: DrawScope, front: Boolean) = s.run {
    // The pivot y of 0.66h matches the outer oval's centre, (0.46 + 0.86) / 2, so the clip line
    // runs through the ring's middle.
    val w = size.width; val h = size.height; val y = h * 0.66f
    val band = Path().apply {
        // With EvenOdd, the area inside both ovals is unfilled. The inner oval's centre is 0.63h,
        // so the band is 0.02h thick at the top and 0.08h at the bottom.
        fillType = PathFillType.EvenOdd   // the two outlined ellipses = a ring
        addOval(Rect(-w * 0.06f, h * 0.46f, w * 1.06f, h * 0.86f))
        addOval(Rect(w * 0.02f, h * 0.48f, w * 0.98f, h * 0.78f))
    }
    // These rects repeat the oval bounds above. Changing one set without the other misaligns the
    // gradient and the specular arc.
    val bounds = Rect(-w * 0.06f, h * 0.46f, w * 1.06f, h * 0.86f)
    val inner = Rect(w * 0.02f, h * 0.48f, w * 0.98f, h * 0.78f)
    rotate(-12f, pivot = Offset(w / 2f, y)) {
        // The clip is applied inside the rotation, so it splits the ring along its own tilted
        // axis. The wide -w..2w span keeps the rotated band from being cut at the sides.
        val clipTop = if (front) y else -h
        val clipBottom = if (front) h * 2f else y
        clipRect(-w, clipTop, w * 2f, clipBottom) {
            // The stroke is centred on the path, so half its width shows outside the fill drawn
            // next.
            drawPath(band, Outline, style = Stroke(w * 0.035f))
            drawPath(band, Brush.linearGradient(listOf(Orange1, Orange2, Red), Offset(bounds.left, 0f), Offset(bounds.right, 0f)))
            // specular arc along the inner rim (front pass only)
            if (front) drawArc(Color.White.copy(alpha = 0.55f), 20f, 140f, false,
                topLeft = Offset(inner.left + w * 0.04f, inner.top + h * 0.03f),
                size = Size(inner.width - w * 0.08f, inner.height), style = Stroke(w * 0.012f, cap = StrokeCap.Round))
        }
    }
}

private fun drawClapper(s: DrawScope) = s.run {
    val w = size.width; val h = size.height
    val b = Offset(w * 0.10f, h * 0.38f); val bs = Size(w * 0.80f, h * 0.52f); val cr = w * 0.08f
    drawRoundRect(Outline, b - Offset(w * 0.025f, w * 0.025f), Size(bs.width + w * 0.05f, bs.height + w * 0.05f), CornerRadius(cr * 1.2f))
    drawRoundRect(Brush.linearGradient(listOf(Orange1, Orange2), b, b + Offset(0f, bs.height)), b, bs, CornerRadius(cr))
    val c = Offset(w * 0.52f, b.y + bs.height * 0.55f); val pr = bs.height * 0.24f
    // The backdrop is shifted 0.1pr left and the triangle's midpoint sits 0.15pr right of c, which
    // keeps the badge roughly centred on the play shape.
    drawCircle(Outline, pr * 1.55f, Offset(c.x - pr * 0.1f, c.y))   // badge backdrop + play
    drawPath(Path().apply { moveTo(c.x - pr * 0.7f, c.y - pr); lineTo(c.x + pr, c.y); lineTo(c.x - pr * 0.7f, c.y + pr); close() },
        Brush.verticalGradient(listOf(White, Color(0xFFFFE7B8))))
    // Hinged striped clapper arm
    withTransform({ rotate(-16f, pivot = Offset(w * 0.12f, h * 0.36f)) }) {
        val top = Offset(b.x, h * 0.20f); val ts = Size(bs.width, h * 0.14f)
        drawRoundRect(Outline, top - Offset(w * 0.025f, w * 0.025f), Size(ts.width + w * 0.05f, ts.height + w * 0.05f), CornerRadius(w * 0.04f))
        drawRoundRect(White, top, ts, CornerRadius(w * 0.03f))
        for (i in 0 until 5) {
            // Stripes start every fifth of the arm. Each is a parallelogram 0.1 of the arm wide,
            // so the last one's top edge ends exactly at the arm's right end.
            val x = top.x + i * ts.width / 5f
            val stripe = Path().apply {
                moveTo(x, top.y + ts.height); lineTo(x + ts.width * 0.1f, top.y); lineTo(x + ts.width * 0.2f, top.y)
                lineTo(x + ts.width * 0.1f, top.y + ts.height); close()
            }
            drawPath(stripe, Brush.linearGradient(listOf(Blue1, Blue2)))
        }
    }
    shine(b, bs, cr)
}

private fun drawPopcorn(s: DrawScope) = s.run {
    val w = size.width; val h = size.height
    val kernels = listOf(
        Offset(0.30f, 0.30f), Offset(0.50f, 0.22f), Offset(0.70f, 0.30f),
        Offset(0.40f, 0.16f), Offset(0.60f, 0.14f), Offset(0.22f, 0.40f),
        Offset(0.78f, 0.40f), Offset(0.50f, 0.36f),
    )
    // Every outline is drawn before any fill, so fills cover the outlines where kernels overlap
    // and the cluster reads as one outlined mass. The radii 0.14w and 0.115w leave a 0.025w rim.
    for (o in kernels) drawCircle(Outline, w * 0.14f, Offset(o.x * w, o.y * h))
    // The gradient centre is shifted 0.03w up and left of each kernel to place a highlight.
    for (o in kernels) drawCircle(Brush.radialGradient(listOf(Color(0xFFFFF6D6), Orange1), Offset(o.x * w, o.y * h) - Offset(w * 0.03f, w * 0.03f), w * 0.14f), w * 0.115f, Offset(o.x * w, o.y * h))
    // Tapered popcorn cup with red stripes, blue band with a play badge, glossy shine
    val top = h * 0.40f; val bottom = h * 0.94f
    // The trapezoid's top is 0.72w wide and its bottom 0.48w. It is drawn after the kernels so it
    // hides their lower parts.
    val cup = Path().apply { moveTo(w * 0.14f, top); lineTo(w * 0.86f, top); lineTo(w * 0.74f, bottom); lineTo(w * 0.26f, bottom); close() }
    drawPath(cup, Outline, style = Stroke(w * 0.06f))
    drawPath(cup, White)
    for (i in 0 until 4) {
        // The stripe steps, 0.18 at the top and 0.12 at the bottom, are a quarter of each cup
        // width. For i = 0 the top is 0.185w to 0.275w and the bottom is 0.29w to 0.35w.
        val x0 = 0.14f + i * 0.18f; val x1 = 0.26f + i * 0.12f
        drawPath(Path().apply { moveTo(w * (x0 + 0.045f), top); lineTo(w * (x0 + 0.135f), top); lineTo(w * (x1 + 0.09f), bottom); lineTo(w * (x1 + 0.03f), bottom); close() },
            Brush.verticalGradient(listOf(Red, Color(0xFFB0001E)), top, bottom))
    }
    val bar = Offset(w * 0.18f, h * 0.56f); val bs = Size(w * 0.64f, h * 0.15f)
    drawRoundRect(Outline, bar, bs, CornerRadius(w * 0.05f))
    // The fill is inset 0.02w and 0.015h inside the outline bar, leaving a border.
    drawRoundRect(Brush.horizontalGradient(listOf(Blue1, Blue2, Purple)), Offset(w * 0.20f, h * 0.575f), Size(w * 0.60f, h * 0.12f), CornerRadius(w * 0.04f))
    drawPath(Path().apply {
        // 0.635h is the fill's vertical centre, 0.575h + 0.12h / 2.
        val c = Offset(w * 0.50f, h * 0.635f); val k = h * 0.04f
        moveTo(c.x - k * 0.8f, c.y - k); lineTo(c.x + k, c.y); lineTo(c.x - k * 0.8f, c.y + k); close()
    }, White)
    // The gloss fades to transparent from 0.14w to 0.45w, so it brightens only the cup's left
    // side.
    drawPath(cup, Brush.horizontalGradient(listOf(Color.White.copy(alpha = 0.28f), Color.Transparent), w * 0.14f, w * 0.45f))
}
