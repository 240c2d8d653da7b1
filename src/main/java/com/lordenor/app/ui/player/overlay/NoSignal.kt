/*
 * Renders the player's full-screen no-signal state and a small missing-schedule hint, each
 * animated by Compose infinite transitions. NoSignalScreen places BrandGlow behind a centered
 * column with a breathing logo, status texts and, outside compact mode, retry and next buttons
 * that only forward to the caller's callbacks. BrandGlow paints one Canvas each frame from two
 * animated fractions: a drifting radial glow and three expanding rings. Every composable reads its
 * palette from LocalAppColors.current.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.ui.focusHighlight

/**
 * Tela de "sem sinal", com a Onda animada entre logos da marca com recursos
 * de glow (brilhos) suaves na composição de fundo.
 */
@Composable
fun NoSignalScreen(
    channelName: String,
    retryInSec: Int,
    onRetry: () -> Unit,
    onNext: () -> Unit,
    compact: Boolean = false,
    retryFocus: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current

    // Logo com efeito de respiração (scale) contínuo
    val scale by rememberInfiniteTransition("logo").animateFloat(
        0.94f, 1.04f,
        infiniteRepeatable(tween(1800, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breath",
    )

    Box(
        modifier = modifier.fillMaxSize().background(Color(0xFF07070A)),
        contentAlignment = Alignment.Center,
    ) {
        // BrandGlow is emitted first so the column draws on top of it; compact mode puts the ring
        // center at 40% of the height instead of 36%.
        BrandGlow(waveCenterY = if (compact) 0.4f else 0.36f)
        
        Column(
            verticalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Modifier.scale only changes drawing, not measured size, so the column does not
            // reflow while the logo cycles between 0.94 and 1.04 over 1.8 s each way.
            Box(
                modifier = Modifier.scale(scale),
                contentAlignment = Alignment.TopStart
            ) {
                Logo(large = !compact)
            }

            Spacer(Modifier.height(if (compact) 2.dp else 16.dp))

            Text(
                "Sem sinal no momento",
                color = Color.White,
                fontSize = if (compact) 16.sp else 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                channelName,
                color = colors.textMuted,
                fontSize = if (compact) 13.sp else 18.sp,
            )
            // The countdown line is hidden when retryInSec is zero or negative. Nothing here
            // decrements it, so the caller must recompose with new values for it to tick.
            if (retryInSec > 0) {
                Text(
                    "Tentando de novo em ${retryInSec}s…",
                    color = colors.primary,
                    fontSize = if (compact) 12.sp else 16.sp,
                )
            }
            // Compact mode drops both buttons, so retryFocus, onRetry and onNext have no effect
            // there.
            if (!compact) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The focus requester is attached only when the caller supplies one, which
                    // lets the caller move focus to this button. focusHighlight is applied in both
                    // cases.
                    Button(
                        onClick = onRetry,
                        modifier = (retryFocus?.let { Modifier.focusRequester(it) } ?: Modifier).focusHighlight(),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.primary,
                            contentColor = colors.onPrimary,
                        ),
                    ) { Text("Tentar agora") }
                    OutlinedButton(onClick = onNext, modifier = Modifier.focusHighlight()) {
                        Text("Próximo canal")
                    }
                }
            }
        }
    }
}

/** Fundo animado com brilho radial pulsante + ondas concêntricas da marca. */
@Composable
fun BrandGlow(
    modifier: Modifier = Modifier,
    waveCenterY: Float = 0.4f,
    waves: Boolean = true,
) {
    val colors = LocalAppColors.current
    // A single transition drives both animated values, so glow and pulse share one timeline.
    val infinite = rememberInfiniteTransition(label = "marca")
    // Movimento suave das ondas e brilho
    val glow by infinite.animateFloat(0f, 1f, infiniteRepeatable(tween(6000, easing = LinearEasing), RepeatMode.Reverse), label = "glow")
    // With no repeat mode given, pulse jumps back to 0 every 2.4 s instead of reversing, so the
    // rings only ever grow outward.
    val pulse by infinite.animateFloat(0f, 1f, infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "wave")
    Canvas(modifier.fillMaxSize()) {
        // At glow 0 the center is at (0.3w, 0.65h) and at glow 1 it is at (0.7w, 0.35h). The glow
        // therefore slides diagonally back and forth over 6 s each way.
        val cx = size.width * (0.3f + glow * 0.4f)
        val cy = size.height * (0.35f + (1f - glow) * 0.3f)
        // drawRect with no size covers the whole canvas, and the gradient fades to transparent at
        // 0.8 of the shorter side.
        drawRect(
            Brush.radialGradient(
                listOf(colors.primary.copy(alpha = 0.22f), Color.Transparent),
                center = Offset(cx, cy),
                radius = size.minDimension * 0.8f
            )
        )
        if (waves) {
            val center = Offset(size.width / 2f, size.height * waveCenterY)
            // At full size a ring reaches 45% of the shorter side.
            val maxR = size.minDimension * 0.45f
            // Três anéis defasados em 1/3 do ciclo
            for (i in 0..2) {
                // Each ring is offset by a third of the cycle and wrapped into 0..1. For example,
                // pulse 0.8 gives p = 0.8, 0.133 and 0.467. As p grows, the radius grows and the
                // alpha falls from 0.5 to 0, so a ring fades out just before it restarts at radius
                // 0.
                val p = (pulse + i / 3f) % 1f
                drawCircle(
                    color = colors.primary.copy(alpha = (1f - p) * 0.5f),
                    radius = maxR * p,
                    center = center,
                    style = Stroke(width = 3.dp.toPx()),
                )
            }
        }
    }
}

/** Aviso discreto de "sem programação" no banner quando a grade não traz o canal. */
@Composable
fun NoEpgHint() {
    val colors = LocalAppColors.current
    // blink swings between 0.4 and 1 over 1.4 s each way, using tween's default easing.
    val blink by rememberInfiniteTransition("epg").animateFloat(
        0.4f, 1f, infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "a"
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon scales between 0.94 and 1.0.
        Text("📺", fontSize = 16.sp, modifier = Modifier.scale(0.9f + blink * 0.1f))
        // copy replaces the muted color's own alpha, so the text alpha moves between 0.76 and 1.0.
        Text("Programação não informada por este canal", color = colors.textMuted.copy(alpha = 0.6f + blink * 0.4f))
    }
}
