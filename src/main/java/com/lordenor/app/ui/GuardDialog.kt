/*
 * Shows the guard's warning for a GuardPrompt as a full-screen overlay with a centred card.
 * GuardDialog maps each prompt kind to a title, body and seconds value, draws a dimmed backdrop
 * and moves focus to its single button. The button sends the press back to the WatchGuard:
 * keepWatching for SleepEnding, touch for StillWatching.
 */
package com.lordenor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.guard.GuardPrompt
import com.lordenor.app.core.guard.WatchGuard

/**
 * Aviso em tela cheia do vigia de inatividade / desligamento.
 * Mostrado por cima de tudo, puxa o foco e conta regressiva até o
 * app pausar e fechar sozinho. O botão adia o sleep ou renova a atividade.
 */
@Composable
fun GuardDialog(prompt: GuardPrompt, guard: WatchGuard) {
    // Any GuardPrompt other than these two returns before anything is composed, so the dialog
    // shows nothing. The countdown keeps no timer of its own; seconds is whatever secondsLeft the
    // current prompt carries.
    val (title, body, seconds) = when (prompt) {
        is GuardPrompt.StillWatching -> Triple(
            "Você ainda está assistindo?",
            "Faz 3 horas que ninguém mexe no app. Para economizar sua " +
                "internet, vamos parar o vídeo e fechar.",
            prompt.secondsLeft,
        )
        is GuardPrompt.SleepEnding -> Triple(
            "\uD83D\uDE34  Desligamento programado",
            "O tempo do sleep está acabando. O vídeo vai parar e o app " +
                "vai fechar.",
            prompt.secondsLeft,
        )
        else -> return
    }

    val colors = LocalAppColors.current
    // Remembered so the same requester stays attached to the button across recompositions.
    val requester = remember { FocusRequester() }
    // Keyed on the prompt's class, not the instance, so a new secondsLeft on each tick does not
    // request focus again; the effect runs again only when the kind of prompt changes. runCatching
    // stops a failing requestFocus, for example one made before the button is attached, from
    // ending the effect with an exception.
    LaunchedEffect(prompt::class) {
        runCatching { requester.requestFocus() }
    }

    // An alpha of 0xCC is 204/255, so the whole screen is covered by black at about 80% opacity.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC000000)),
        contentAlignment = Alignment.Center,
    ) {
        // The first padding is margin outside the rounded background, and the second is space
        // inside it.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .padding(24.dp)
                .background(Color(0xFF151515), RoundedCornerShape(20.dp))
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            Text(body, color = colors.textMuted, fontSize = 16.sp, textAlign = TextAlign.Center)
            Text("Fechando em $seconds s", color = colors.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Button(
                onClick = { if (prompt is GuardPrompt.SleepEnding) guard.keepWatching() else guard.touch() },
                modifier = Modifier.focusRequester(requester).focusHighlight(),
                colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary),
            ) { Text("Continuar assistindo", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
