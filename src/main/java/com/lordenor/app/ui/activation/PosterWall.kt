/*
 * Draws an animated backdrop of poster-like cards that slide downward in columns, with a darkening
 * gradient laid over them. One infinite transition produces a phase from 0 to 1. On each frame the
 * Canvas derives card size from the available width and shifts each column by an offset that
 * depends on that phase. Card colours come from a list built once from a fixed seed, so the
 * pattern is identical on every run.
 */
package com.lordenor.app.ui.activation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.random.Random

/**
 * A top-level value, so the two-stop horizontal gradient is created once rather than on each
 * composition.
 */
val BrandButtonBrush = Brush.horizontalGradient(
    listOf(Color(0xFFFFB300), Color(0xFFFF6A00))
)

/**
 * Mural vivo de posters desenhado em Canvas. Cards de poster deslizam na
 * vertical em colunas com velocidades alternadas; um véu escurece tudo para a
 * legibilidade da ativação.
 */
@Composable
fun PosterWall(
    modifier: Modifier = Modifier,
    veil: Float = 0.58f
) {
    val infinite = rememberInfiniteTransition(label = "mural")
    // fase 0..1 num ciclo linear de 40 s, repetido sem fim
    val phase by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(40_000, easing = LinearEasing)),
        label = "desce"
    )

    val palette = listOf(
        Color(0xFF1E3A8A), Color(0xFF7C2D12), Color(0xFF4C1D95), Color(0xFF065F46),
        Color(0xFF9A3412), Color(0xFF1F2937), Color(0xFF831843), Color(0xFF0C4A6E),
        Color(0xFF713F12), Color(0xFF3F3FA6)
    )
    // gera os tiles uma vez (semente fixa, sempre o mesmo mural)
    val tiles = remember {
        val rng = Random(11)
        // Each entry pairs a palette colour with a shade in [0, 1). The shade sets the card's
        // end-colour alpha and the stripe's width and opacity.
        List(400) { palette[rng.nextInt(palette.size)] to rng.nextFloat() }
    }

    // The veil Box is declared after the Canvas, so it draws on top. Its alpha runs from veil -
    // 0.10 at the top to veil + 0.15 at the bottom, which gives 0.48 to 0.73 at the default of
    // 0.58.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // 9 colunas em paisagem (TV), 5 em retrato
            val cols = if (w > h) 9 else 5
            val gap = w * 0.012f
            // The cards plus cols + 1 gaps fill the width exactly. For example, w = 1000 in
            // landscape gives gap 12, cardW ≈ 97.8, cardH ≈ 146.7 and step ≈ 158.7.
            val cardW = (w - gap * (cols + 1)) / cols
            val cardH = cardW * 1.5f
            val step = cardH + gap
            // The extra rows cover the card pulled above the top edge and the half-card stagger,
            // so the bottom edge stays filled.
            val rows = (h / step).toInt() + 3

            var t = 0
            for (col in 0 until cols) {
                val speed = if (col % 2 == 0) 1f else 0.6f
                // Over one 40 s cycle, even columns travel four steps and odd columns 2.4 steps.
                // The modulo keeps the offset within [0, step).
                val offset = (phase * speed * step * 4f) % step
                // Starting one step above the top hides the band uncovered by the downward shift.
                // Odd columns sit 0.45 of a card lower, which staggers them.
                val descer = offset - step + (if (col % 2 == 0) 0f else cardH * 0.45f)
                for (r in 0 until rows) {
                    // t carries across columns, so each column takes the next rows entries. It
                    // wraps at 400.
                    val (c, shade) = tiles[t++ % tiles.size]
                    val x = gap + col * (cardW + gap)
                    val y = descer + r * step
                    // cada poster com coloração levemente diferente
                    val brush = Brush.linearGradient(
                        listOf(c.copy(alpha = 0.95f), Color(0xFF0B0B0B), c.copy(alpha = 0.55f + shade * 0.4f)),
                        Offset(x, y),
                        Offset(x + cardW, y + cardH)
                    )
                    // Each card's corner radius is 6% of its width.
                    drawRoundRect(
                        brush = brush,
                        topLeft = Offset(x, y),
                        size = Size(cardW, cardH),
                        cornerRadius = CornerRadius(cardW * 0.06f)
                    )
                    // "letras" do poster — faixa clara que muda de largura
                    drawRoundRect(
                        Color.White.copy(alpha = 0.10f + shade * 0.08f),
                        Offset(x + cardW * 0.12f, y + cardH * 0.78f),
                        Size(cardW * (0.45f + shade * 0.35f), cardH * 0.05f),
                        CornerRadius(cardH * 0.025f)
                    )
                }
            }
        }

        // véu — escurece o mural para a UI ler por cima
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = veil - 0.10f),
                            Color.Black.copy(alpha = veil),
                            Color.Black.copy(alpha = veil + 0.15f)
                        )
                    )
                )
        )
    }
}
