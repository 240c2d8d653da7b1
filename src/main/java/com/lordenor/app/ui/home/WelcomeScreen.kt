/*
 * Shows a timed welcome screen that layers a poster wall and particles behind an animated logo,
 * greeting lines, an optional notice and a progress bar, then calls onDone when its timer ends or
 * the user releases a key or taps. One effect runs the overall timer while a second staggers the
 * logo, impact wave, text and notice entries and fills the bar. Two infinite loops pulse the logo
 * halo and sweep a light band across it. The layout switches sizes depending on whether the width
 * exceeds the height.
 */
package com.lordenor.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.ui.activation.PosterWall
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tela de boas-vindas — poster wall + partículas + logo com halo/reflexo/varredura, título e o
 * aviso (notice) logo abaixo, com barra de progresso.
 *
 * Avança sozinha após a entrada (700 ms) e mais 5,3 s, ou ao soltar qualquer tecla / tocar na tela.
 */
@Composable
fun WelcomeScreen(customerName: String, message: String, notice: String, onDone: () -> Unit) {
    val colors = LocalAppColors.current
    // The timer effect is keyed on Unit and never restarts, so it reads onDone through this state
    // to call the latest lambda rather than the one captured at first composition.
    val onDoneState by rememberUpdatedState(onDone)
    val enter = remember { Animatable(0f) }
    val requester = remember { FocusRequester() }
    // Focus is requested first so key events reach the root box. The 700 ms animation suspends
    // before the 5300 ms delay, so onDone fires about 6000 ms in, which matches the progress bar's
    // 6000 ms fill.
    LaunchedEffect(Unit) {
        // Any exception from requestFocus is swallowed so the timer still starts.
        runCatching { requester.requestFocus() }
        enter.animateTo(1f, tween(700))
        delay(5300)
        onDoneState()
    }

    // focusRequester comes before focusable so the requester targets this node. onKeyEvent
    // consumes every key event but acts only on KeyUp, so holding a key does not fire on each
    // repeated down event.
    Box(
        Modifier.fillMaxSize().background(Color(0xFF07070A))
            .focusRequester(requester)
            .onKeyEvent { if (it.type == KeyEventType.KeyUp) onDoneState(); true }
            .focusable()
            .pointerInput(Unit) { detectTapGestures { onDoneState() } },
        contentAlignment = Alignment.Center,
    ) {
        PosterWall()
        FloatingParticles()

        // Loops ambientais do logo (halo pulsa + reflexo de luz varre).
        val infinite = rememberInfiniteTransition(label = "boasvindas")
        // Halo strength swings between 0.35 and 0.85, taking 1.4 s each way.
        val haloGlow by infinite.animateFloat(0.35f, 0.85f, infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "halo")
        // The sweep runs from -0.4 to 1.4 of the logo width and then restarts, so the 30%-wide
        // band starts and ends fully outside the logo.
        val reflectX by infinite.animateFloat(-0.4f, 1.4f, infiniteRepeatable(tween(2600, easing = LinearEasing)), label = "luz")

        val logoIn = remember { Animatable(0f) }
        val impactWave = remember { Animatable(0f) }
        val taglineIn = remember { Animatable(0f) }
        val line2In = remember { Animatable(0f) }
        val noticeIn = remember { Animatable(0f) }
        val progress = remember { Animatable(0f) }
        // Launched children run concurrently while the delays stagger the starts: tagline at 600
        // ms, second line at 850 ms and notice at 1150 ms. The notice animation is not launched,
        // so the effect suspends until it finishes.
        LaunchedEffect(Unit) {
            launch { logoIn.animateTo(1f, tween(900)) }
            launch { impactWave.animateTo(1f, tween(900)) }
            launch { progress.animateTo(1f, tween(6000, easing = LinearEasing)) }
            delay(600); launch { taglineIn.animateTo(1f, tween(500)) }
            delay(250); launch { line2In.animateTo(1f, tween(500)) }
            delay(300); noticeIn.animateTo(1f, tween(500))
        }

        val revealLogo: @Composable (Dp) -> Unit = { size ->
            Box(contentAlignment = Alignment.Center) {
                // The canvas is 2.2 times the logo size so the wave and halo spread past the
                // logo's edges.
                Canvas(Modifier.size(size * 2.2f)) {
                    val r = this.size.minDimension / 2f
                    val w = impactWave.value
                    // The wave is drawn only while it is in progress. For example, at w = 0.5 the
                    // ring has radius 0.65r, a 9 px stroke and alpha 0.45.
                    if (w in 0.001f..0.999f) {
                        val accent = Color(0xFFFFD54F)
                        drawCircle(color = accent.copy(alpha = 0.9f * (1f - w)), radius = r * (0.3f + w * 0.7f), style = Stroke(2f + 14f * (1f - w)))
                        drawCircle(brush = Brush.radialGradient(listOf(Color.White.copy(alpha = 0.55f * (1f - w)), Color.Transparent), center = center, radius = r * 0.8f), radius = r * 0.8f)
                    }
                    // Scaling by logoIn keeps the halo hidden until the logo enters; at full entry
                    // its alpha peaks at 0.85 × 0.45 ≈ 0.38.
                    val ha = (haloGlow * 0.45f * logoIn.value.coerceIn(0f, 1f))
                    drawCircle(brush = Brush.radialGradient(listOf(Color(0xFFFFB300).copy(alpha = ha), Color.Transparent), center = center, radius = r * 0.75f), radius = r * 0.75f)
                }
                Box(
                    Modifier.graphicsLayer {
                        // At e = 0 the logo sits 1.4 widths to the right, rotated -14°, at scale
                        // 1.7 and invisible. At e = 0.5 it is already fully opaque, at scale 1.35
                        // and 0.7 widths away. Offscreen compositing makes the child's SrcAtop
                        // sweep blend only onto the logo's own pixels.
                        val e = logoIn.value; val inv = 1f - e
                        translationX = this.size.width * inv * 1.4f
                        rotationZ = -14f * inv
                        val s = 1.7f - 0.7f * e; scaleX = s; scaleY = s
                        alpha = (e * 2f).coerceIn(0f, 1f)
                        compositingStrategy = CompositingStrategy.Offscreen
                    },
                    contentAlignment = Alignment.TopStart,
                ) {
                    Logo(Modifier.height(size), true)
                    Canvas(Modifier.matchParentSize()) {
                        // The band is centred at c and its gradient runs diagonally from c - 0.15
                        // width at the top to c + 0.15 width at the bottom.
                        val c = reflectX * this.size.width
                        drawRect(brush = Brush.linearGradient(listOf(Color.Transparent, Color.White.copy(alpha = 0.45f), Color.Transparent), start = Offset(c - this.size.width * 0.15f, 0f), end = Offset(c + this.size.width * 0.15f, this.size.height)), blendMode = BlendMode.SrcAtop)
                    }
                }
            }
        }

        // Entrada dos textos: fade + desliza da esquerda.
        fun Modifier.slideIn(p: Float): Modifier = this.alpha(p).graphicsLayer { translationX = (1f - p) * -80f }

        // Em paisagem (largura > altura) o logo escala pela altura disponível e as fontes crescem.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // In landscape, big turns on the larger logo and the larger fonts.
            val big = maxWidth > maxHeight
            // For example, a 600 dp tall landscape area gives a 228 dp logo; portrait always uses
            // 140 dp.
            val logoSize = if (big) maxHeight * 0.38f else 140.dp
            Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Seja bem-vindo", modifier = Modifier.slideIn(taglineIn.value), color = Color.White, fontSize = if (big) 40.sp else 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, lineHeight = if (big) 46.sp else 36.sp)
                // Second line: the customer's name and the panel's welcome text.
                listOf(customerName, message).filter { it.isNotBlank() }.forEach {
                    // The name and the message share one entry animation, and blank entries are
                    // left out.
                    Text(it, modifier = Modifier.slideIn(line2In.value), color = Color.White.copy(alpha = 0.85f), fontSize = if (big) 22.sp else 18.sp, textAlign = TextAlign.Center)
                }
                // Only 1.05 times the logo height is reserved, so the oversized canvas does not
                // push the column apart. The inner unbounded wrap lets that canvas overflow this
                // box.
                Box(Modifier.fillMaxWidth().height(logoSize * 1.05f), contentAlignment = Alignment.Center) {
                    Box(Modifier.wrapContentSize(unbounded = true), contentAlignment = Alignment.TopStart) {
                        revealLogo(logoSize)
                    }
                }
                // A blank notice is skipped together with its top padding.
                if (notice.isNotBlank()) {
                    Text(notice, modifier = Modifier.padding(top = 12.dp).slideIn(noticeIn.value), color = colors.primary, fontSize = 16.sp, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(18.dp))
                Box(
                    Modifier.width(180.dp).height(4.dp).background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(50)),
                ) {
                    // The fill width tracks progress from 0 to 1; at 0.5 it covers 90 dp of the
                    // 180 dp track.
                    Box(
                        Modifier.fillMaxWidth(progress.value).fillMaxHeight()
                            .background(Brush.horizontalGradient(listOf(Color(0xFFFFB300), Color(0xFFFF6A00))), RoundedCornerShape(50)),
                    )
                }
            }
        }
    }
}
