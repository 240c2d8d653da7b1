package com.lordenor.app.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.Logo
import kotlinx.coroutines.delay

/**
 * Tela de carregamento com a marca e uma animação suave (pulso + três pontos
 * que vão aparecendo). A logo pulsa devagar.
 */
@Composable
fun BrandLoading(modifier: Modifier = Modifier) {
    val transicao = rememberInfiniteTransition(label = "carregando")

    // Scale runs from 0.94 to 1.04 over 900 ms and back, so one full pulse takes 1.8 s, the same
    // as the dot cycle.
    val pulso by transicao.animateFloat(
        initialValue = 0.94f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulso"
    )

    // Pontos aparecendo um a um ("" → "." → ".." → "...").
    var pontos by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the loop starts once on entering composition and is cancelled at delay when
    // this leaves; nothing else stops it.
    LaunchedEffect(Unit) {
        while (true) {
            delay(450)
            // Modulo 4 cycles through 0, 1, 2 and 3 dots, then back to none; at 450 ms per step a
            // full cycle takes 1.8 s.
            pontos = (pontos + 1) % 4
        }
    }

    // Coluna centralizada: "Aguarde", a logo e a linha de carregamento abaixo.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Aguarde",
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center
        )
        Logo(
            Modifier
                .height(130.dp)
                .graphicsLayer { scaleX = pulso; scaleY = pulso },
            false
        )
        // Texto com pontos ao lado: o espaço dos pontos é reservado à esquerda
        // (transparente) e o próprio texto fica centralizado — assim a palavra
        // fica alinhada no centro mesmo com os pontos apontando para um lado.
        // Bottom alinha o texto com a base dos pontos (sem afundar).
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = "...",
                color = Color.Transparent,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Carregando o conteúdo",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The padding to three characters and the fixed 24 dp width keep the row's width
            // constant as the dot count changes, so the label does not shift.
            Text(
                text = ".".repeat(pontos).padEnd(3, ' '),
                modifier = Modifier.width(24.dp),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
