/*
 * Draws the animated Home backdrops and persists-by-name the theme choice. HomeBackground lists
 * the themes, and fromKey turns a stored name back into an entry. HomeBackdrop runs one infinite
 * transition with two clocks that every theme reads: a slow 14 s linear loop and a 2.8 s
 * back-and-forth pulse. It paints the chosen theme over a fixed dark base, then an optional
 * darkening veil. Most themes build their glows with the blob helper, which fills the canvas with
 * a radial gradient placed by screen fractions.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.lordenor.app.R
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/** Fundos escolhíveis da tela inicial. */
enum class HomeBackground(val label: String) {
    HOLOGRAM("Holograma"),
    NEON("Neon"),
    AURORA("Aurora"),
    GALAXY("Galáxia"),
    OCEAN("Oceano"),
    RETRO("Retrô"),
    CINEMA("Cinema");

    companion object {
        /**
         * Matching is on name, not label, so renaming an entry makes a stored key unknown. Null or
         * unknown keys fall back to HOLOGRAM.
         */
        fun fromKey(key: String?): HomeBackground =
            entries.firstOrNull { it.name == key } ?: HOLOGRAM
    }
}

/** Fundos animados e exclusivos da Home, com uma camada de legibilidade. */
@Composable
fun HomeBackdrop(
    bg: HomeBackground,
    modifier: Modifier = Modifier,
    dim: Float = 0.45f
) {
    // slow climbs 0→1 over 14 s and restarts. pulse eases 0→1 over 2.8 s and then back, because of
    // RepeatMode.Reverse.
    val transition = rememberInfiniteTransition(label = "fundo")
    val slow by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(14000, easing = LinearEasing)),
        label = "lento"
    )
    val pulse by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(2800), RepeatMode.Reverse),
        label = "pulso"
    )

    // Base escura sempre presente.
    Box(
        modifier
            .fillMaxSize()
            .background(Color(0xFF05060A)),
        contentAlignment = Alignment.TopStart
    ) {
        // Each branch draws on top of the dark base Box. The veil below is then laid over
        // whichever branch ran.
        when (bg) {
            HomeBackground.NEON -> {
                Canvas(Modifier.fillMaxSize()) {
                    // t turns slow into one full sine cycle per loop. Each blob centre swings with
                    // its own amplitude, speed and phase; for example, the first blob's x runs
                    // between 0.18 and 0.42 of the width.
                    val t = slow * 2 * PI.toFloat()
                    blob(Color(0xFF1E6BFF), 0.3f + 0.12f * sin(t), 0.35f + 0.1f * sin(t * 2), 0.75f)
                    blob(Color(0xFFFF7A00), 0.72f + 0.1f * sin(t + 2f), 0.62f + 0.12f * sin(t * 1.5f), 0.7f)
                    blob(Color(0xFF00E0FF), 0.55f + 0.15f * sin(t + 4f), 0.2f + 0.08f * sin(t), 0.45f)
                    blob(Color(0xFFFF2E63), 0.18f + 0.08f * sin(t + 1f), 0.8f + 0.06f * sin(t * 2), 0.4f)
                }
            }
            HomeBackground.GALAXY -> {
                // 140 stars get random x, y and size in [0,1). remember keeps them fixed across
                // recompositions while this branch stays composed.
                val stars = remember { List(140) { Triple(Random.nextFloat(), Random.nextFloat(), Random.nextFloat()) } }
                Canvas(Modifier.fillMaxSize()) {
                    blob(Color(0xFF6A00FF), 0.3f, 0.4f, 0.7f)
                    blob(Color(0xFFFF2D95), 0.68f, 0.3f, 0.55f)
                    blob(Color(0xFF00B7FF), 0.6f, 0.75f, 0.6f)
                    stars.forEach { (sx, sy, size2) ->
                        val twinkle = (sin((slow * 6 + size2 * 10) * 2 * PI.toFloat()) + 1f) / 2f
                        val alpha = 0.3f + 0.7f * twinkle
                        drawCircle(
                            Color.White.copy(alpha = alpha * (0.4f + 0.6f * size2)),
                            radius = 1f + size2 * 2.2f,
                            center = Offset(sx * size.width, sy * size.height)
                        )
                    }
                }
            }
            HomeBackground.HOLOGRAM -> {
                // Crop fills the screen and trims the image overflow instead of letterboxing it.
                Image(
                    painter = painterResource(R.drawable.bg_hologram),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The glow's centre alpha follows pulse, breathing between 0.10 and 0.28.
                Canvas(Modifier.fillMaxSize()) {
                    drawRect(
                        Brush.radialGradient(
                            colors = listOf(Color(0xFFFF5A1F).copy(alpha = 0.1f + pulse * 0.18f), Color.Transparent),
                            center = Offset(size.width * 0.52f, size.height * 0.55f),
                            radius = size.minDimension * 0.55f
                        )
                    )
                }
            }
            HomeBackground.OCEAN -> {
                Canvas(Modifier.fillMaxSize()) {
                    drawRect(Brush.verticalGradient(listOf(Color(0xFF02101F), Color(0xFF053B5C), Color(0xFF0A6E8A))))
                    val t = slow * 2 * PI.toFloat()
                    // There are five wave layers. Their baselines fall from 0.45 to 0.93 of the
                    // height, and their amplitudes grow from 2.5% to 4.9% of it.
                    for (j in 0 until 5) {
                        val baseY = size.height * (0.45f + j * 0.12f)
                        val amp = size.height * (0.025f + j * 0.006f)
                        val path = Path().apply {
                            // The path starts at the bottom-left and is closed along the bottom,
                            // so the fill covers everything below the wave line.
                            moveTo(0f, size.height)
                            var x = 0f
                            // The wave is sampled every 20 px and runs 20 px past the width, so
                            // the last segment reaches the right edge.
                            while (x <= size.width + 20f) {
                                // The 4π span gives two crests across the screen. Layer j moves at
                                // speed 1 + 0.5j and is offset by phase j, so the layers drift
                                // apart.
                                val y = amp * sin((x / size.width) * 4 * PI.toFloat() + t * (1f + j * 0.5f) + j) + baseY
                                lineTo(x, y); x += 20f
                            }
                            lineTo(size.width, size.height); close()
                        }
                        // Alpha rises from 0.10 to 0.34 with j, so lower layers read stronger.
                        drawPath(path, color = Color(0xFF00C2FF).copy(alpha = 0.10f + j * 0.06f))
                    }
                    // The blob radius breathes between 0.30 and 0.35 with pulse.
                    blob(Color(0xFF00E5FF), 0.75f, 0.18f, 0.3f + pulse * 0.05f)
                }
            }
            HomeBackground.AURORA -> {
                Canvas(Modifier.fillMaxSize()) {
                    val bands = listOf(
                        Color(0xFF8A2BE2), Color(0xFFFF4FD8),
                        Color(0xFF00F5C4), Color(0xFF2E7BFF)
                    )
                    val t = slow * 2 * PI.toFloat()
                    bands.forEachIndexed { i, c ->
                        val cy = size.height * (0.25f + i * 0.17f + 0.06f * sin(t + i * 1.4f))
                        // The rect covers the whole canvas. Outside startY..endY the gradient
                        // clamps to its transparent ends, so only a band ±0.22 of the height
                        // around cy shows.
                        drawRect(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, c.copy(alpha = 0.55f), Color.Transparent),
                                startY = cy - size.height * 0.22f,
                                endY = cy + size.height * 0.22f
                            )
                        )
                    }
                }
            }
            HomeBackground.RETRO -> {
                Canvas(Modifier.fillMaxSize()) {
                    // ===== Synthwave: sol neon sobre grade em perspectiva =====
                    val horizonY = size.height * 0.6f
                    // Céu noturno denso
                    drawRect(
                        Brush.verticalGradient(
                            listOf(Color(0xFF12002B), Color(0xFF5B0A6B), Color(0xFFFF4F7B)),
                            startY = 0f,
                            endY = horizonY
                        )
                    )
                    // Sol neon no horizonte
                    val sunR = size.minDimension * 0.22f
                    // The centre sits 0.35 sunR above the horizon, so the disc reaches 0.65 sunR
                    // below it. The floor painted later covers that lower part.
                    val sunC = Offset(size.width / 2f, horizonY - sunR * 0.35f)
                    drawCircle(
                        Brush.verticalGradient(
                            listOf(Color(0xFFFFE27A), Color(0xFFFF6A00), Color(0xFFFF2E63)),
                            startY = sunC.y - sunR, endY = sunC.y + sunR
                        ),
                        sunR, sunC
                    )
                    // Faixas horizontais recortando o sol
                    for (k in 0 until 5) {
                        // The stripes thicken from 0.03 to 0.11 sunR and step down from 0.15 to
                        // 0.83 sunR below the sun centre. They are painted in the sky-top colour
                        // to cut slices out of the disc. The floor hides any stripe below
                        // horizonY.
                        val bandH = sunR * (0.03f + k * 0.02f)
                        val bandY = sunC.y + sunR * (0.15f + k * 0.17f)
                        drawRect(Color(0xFF12002B), topLeft = Offset(0f, bandY), size = Size(size.width, bandH))
                    }
                    // Chão escuro abaixo do horizonte
                    drawRect(Color(0xFF0B0018), topLeft = Offset(0f, horizonY), size = Size(size.width, size.height - horizonY))
                    // Grade neon em perspectiva indo do horizonte ao chão
                    val neon = Color(0xFFFF2BD6)
                    val gridLines = 12
                    // This loop draws 25 fan lines. At the horizon they are spaced 2% of the width
                    // apart, and at the bottom 16%; for example, i = 3 runs from 0.56w to 0.98w.
                    for (i in -gridLines..gridLines) {
                        val hx = size.width / 2f + i * (size.width * 0.02f)
                        val lx = size.width / 2f + i * (size.width * 0.16f)
                        drawLine(neon.copy(alpha = 0.55f), Offset(hx, horizonY), Offset(lx, size.height), strokeWidth = 2f)
                    }
                    // Linhas horizontais da grade avançando em direção à tela
                    for (i in 0 until 10) {
                        // p cycles through 0..1 as slow adds 4 slots per loop. When slow wraps
                        // from 1 to 0, the set (i + 4) mod 10 equals the set of i, so the grid
                        // does not jump.
                        val p = ((i + slow * 4f) % 10f) / 10f
                        // Squaring p packs lines near the horizon for depth; p = 0.5 lands a
                        // quarter of the way down the floor.
                        val yy = horizonY + (size.height - horizonY) * p * p
                        drawLine(
                            neon.copy(alpha = 0.25f + 0.5f * p),
                            Offset(0f, yy),
                            Offset(size.width, yy),
                            strokeWidth = 1.5f + p * 2f
                        )
                    }
                }
            }
            HomeBackground.CINEMA -> {
                Canvas(Modifier.fillMaxSize()) {
                    drawRect(Brush.verticalGradient(listOf(Color(0xFF0A0603), Color(0xFF1C1206), Color(0xFF050302))))
                    val t = slow * 2 * PI.toFloat()
                    // There are two beams, at 18% and 82% of the width. A phase of π makes them
                    // swing in mirror image.
                    listOf(0.18f to 0f, 0.82f to PI.toFloat()).forEach { (ox, phase) ->
                        val swing = sin(t + phase) * 18f
                        // Each beam rotates up to ±18° about a pivot just below the bottom edge,
                        // 1.05 of the height.
                        withTransform(
                            { rotate(swing, pivot = Offset(size.width * ox, size.height * 1.05f)) }
                        ) {
                            // The triangle runs from the pivot to above the top edge and is 0.32
                            // of the width across there. Its gradient is faint at the top and
                            // stronger toward the bottom.
                            val path = Path().apply {
                                moveTo(size.width * ox, size.height * 1.05f)
                                lineTo(size.width * (ox - 0.16f), -size.height * 0.1f)
                                lineTo(size.width * (ox + 0.16f), -size.height * 0.1f)
                                close()
                            }
                            drawPath(
                                path,
                                brush = Brush.verticalGradient(
                                    listOf(Color(0xFFFFC94D).copy(alpha = 0.05f), Color(0xFFFFB300).copy(alpha = 0.32f)),
                                    startY = 0f, endY = size.height
                                )
                            )
                        }
                    }
                    // A warm glow centred on the bottom edge has a radius that breathes with
                    // pulse.
                    blob(Color(0xFFFF8F00), 0.5f, 1.0f, 0.55f + pulse * 0.08f)
                }
            }
        }
        // Véu de legibilidade por cima de qualquer tema
        if (dim > 0f) {
            // The veil runs from 0.8·dim alpha at the top to dim at the bottom; the default 0.45
            // gives 0.36 to 0.45. A dim of 0 or below skips it.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Black.copy(alpha = dim * 0.8f), Color.Black.copy(alpha = dim))
                        )
                    )
            )
        }
    }
}

/** Mancha de luz radial centrada em (x, y), em frações do tamanho da tela. */
private fun DrawScope.blob(color: Color, x: Float, y: Float, radius: Float) {
    // The gradient fills the whole canvas and goes from 0.85 alpha at the centre to transparent at
    // radius. The radius is a fraction of minDimension, so radius 0.7 on a 1920×1080 screen spans
    // 756 px.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(color.copy(alpha = 0.85f), color.copy(alpha = 0.25f), Color.Transparent),
            center = Offset(size.width * x, size.height * y),
            radius = size.minDimension * radius
        )
    )
}
