package com.lordenor.app.ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlin.math.sin
import kotlin.random.Random

/** "bom dia" das 5h às 12h, "boa tarde" das 12h às 18h e "boa noite" no resto do dia. */
fun periodGreeting(hour: Int): String = when (hour) {
    in 5..11  -> "bom dia"
    in 12..17 -> "boa tarde"
    else      -> "boa noite"
}

/**
 * Saudação da Home com estilo futurista:
 *  - "Olá, {nome}, {período}!" gigante; o nome ganha o gradient aurora e o texto tem
 *    um halo de cor que pulsa atrás dele.
 *  - Uma pergunta elegante que vai abaixo ("O que vamos assistir hoje?"), com um reflexo
 *    de luz que a atravessa. Se não houver nome, a saudação vira "Olá, {período}!", com
 *    "bom dia" / "boa tarde" / "boa noite" conforme o horário.
 */
@Composable
fun HomeGreeting(name: String, narrow: Boolean) {
    // One transition drives both effects. The shimmer runs from −0.3 to 1.3 so its ±0.15 band
    // starts and ends fully off the text; its stops are clamped to 0..1, where gradient stops must
    // lie.
    val t = rememberInfiniteTransition(label = "saudacao")
    // Reflexo de luz que atravessa a pergunta.
    val shimmer by t.animateFloat(
        initialValue = -0.3f, targetValue = 1.3f,
        animationSpec = infiniteRepeatable(animation = tween(3200, easing = LinearEasing)),
        label = "brilho",
    )
    // Respiração do halo atrás do texto.
    val glow by t.animateFloat(
        initialValue = 0.35f, targetValue = 0.8f,
        animationSpec = infiniteRepeatable(animation = tween(1800), repeatMode = RepeatMode.Reverse),
        label = "halo",
    )

    // The name and the bar below share this brush, so both use the same colors.
    val aurora = Brush.linearGradient(
        listOf(Color(0xFFFFE27A), Color(0xFFFFB400), Color(0xFFFF6A00)),
    )

    // Congela a saudação enquanto a Home existir.
    val greeting = remember { periodGreeting(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) }

    Column(
        verticalArrangement = Arrangement.spacedBy(if (narrow) 8.dp else 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // "Olá, Nome!" — o nome do meio recebe o gradient, a pontuação fica branca.
        Text(
            buildAnnotatedString {
                // Blank covers both empty and whitespace-only names, which give "Olá, bom
                // dia!"-style text with no gradient span.
                if (name.isBlank()) {
                    withStyle(SpanStyle(color = Color.White)) { append("Olá, $greeting!") }
                } else {
                    withStyle(SpanStyle(color = Color.White)) { append("Olá, ") }
                    withStyle(SpanStyle(brush = aurora)) { append(name) }
                    withStyle(SpanStyle(color = Color.White)) { append(", $greeting!") }
                }
            },
            style = TextStyle(
                fontSize = if (narrow) 30.sp else 44.sp,
                fontWeight = FontWeight.Black,
                shadow = Shadow(
                    color = Color(0xFFFF8F00).copy(alpha = glow),
                    offset = Offset.Zero,
                    blurRadius = 28f,
                ),
            ),
        )

        // Pergunta elegante com reflexo.
        val questionBrush = Brush.linearGradient(
            colorStops = arrayOf(
                0f to Color(0xCCFFFFFF),
                (shimmer - 0.15f).coerceIn(0f, 1f) to Color(0xCCFFFFFF),
                shimmer.coerceIn(0f, 1f) to Color(0xFFFFE27A),
                (shimmer + 0.15f).coerceIn(0f, 1f) to Color(0xCCFFFFFF),
                1f to Color(0xCCFFFFFF),
            ),
            start = Offset(0f, 0f),
            end = Offset(900f, 0f),
        )
        Text(
            "O que vamos assistir hoje?",
            style = TextStyle(
                brush = questionBrush,
                fontSize = if (narrow) 17.sp else 22.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.5.sp,
            ),
        )

        // Filete decorativo sob a pergunta.
        Box(
            Modifier
                .width(if (narrow) 70.dp else 96.dp)
                .height(4.dp)
                .background(aurora, RoundedCornerShape(50)),
        )
    }
}

/**
 * Poeirinha de partículas flutuando — dá o clima "digital"/futurista.
 * As partículas sobem lentamente e brilham; é puro Canvas, leve.
 */
@Composable
fun FloatingParticles(modifier: Modifier = Modifier) {
    val t = rememberInfiniteTransition(label = "particulas")
    // Phase goes linearly from 0 to 1 over 18 s, then restarts at 0.
    val phase by t.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(18000, easing = LinearEasing)),
        label = "sobe",
    )
    // Gera um conjunto fixo de partículas (espalhadas, velocidades/tamanhos variados).
    val particles = remember {
        // With a fixed seed, the particles land in the same places every time the effect starts.
        val r = Random(7)
        // Each particle holds x, y, radius 1.5..6, speed 0.4..1.6 heights per loop and twinkle
        // phase 0..6.28.
        List(46) { FloatArray(5).apply {
            this[0] = r.nextFloat()       // x base (0..1)
            this[1] = r.nextFloat()       // y base (0..1)
            this[2] = 1.5f + r.nextFloat() * 4.5f // raio
            this[3] = 0.4f + r.nextFloat() * 1.2f // velocidade
            this[4] = r.nextFloat() * 6.28f       // fase do brilho
        } }
    }
    val colors = listOf(Color(0xFFFFD54F), Color(0xFF64B5F6), Color(0xFFFF80AB), Color.White)

    Canvas(modifier.fillMaxSize()) {
        // Kotlin's % keeps the dividend's sign, so adding 1 and taking % again wraps y into 0..1;
        // e.g. y 0.2, phase 0.5, speed 1.2 gives 0.2 − 0.6 = −0.4, which wraps to 0.6.
        particles.forEachIndexed { i, p ->
            // Sobe (y diminui) e volta do topo, em loop.
            val py = ((p[1] - phase * p[3]) % 1f + 1f) % 1f * size.height
            // The particle sways sideways by up to 2% of the width, two cycles per loop.
            val px = (p[0] + sin(phase * 6.28f * 2 + p[4]) * 0.02f) * size.width
            // The sine is mapped to 0..1 and then scaled, so alpha stays between 0.35 and 0.80 and
            // twinkles six times per loop.
            val alpha = ((sin(phase * 6.28f * 6 + p[4]) + 1f) / 2f) * 0.45f + 0.35f
            // The 46 particles cycle through the four colors by index.
            val col = colors[i % colors.size]
            // Halo + núcleo
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(col.copy(alpha = alpha * 0.5f), Color.Transparent),
                    center = Offset(px, py), radius = p[2] * 5f,
                ),
                radius = p[2] * 5f, center = Offset(px, py),
            )
            // The core is drawn after the halo, whose radius is five times larger, so the core
            // sits on top.
            drawCircle(col.copy(alpha = alpha), radius = p[2], center = Offset(px, py))
        }
    }
}
