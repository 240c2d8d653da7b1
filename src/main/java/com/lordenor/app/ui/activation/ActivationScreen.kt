/*
 * Draws the activation form centred over a poster wall: a code field, a submit button, an optional
 * error and an optional support link. The screen keeps no state of its own. Edits go out through
 * onCodeChange, and both the keyboard's Go action and the button call onSubmit. While
 * state.loading is true, the field and the button are disabled, so a second submit can't start
 * from this screen.
 */
package com.lordenor.app.ui.activation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.ui.StatusMessages
import com.lordenor.app.ui.focusHighlight

/** Ativação por código sobre o mural de posters; mostra a resposta do painel e o suporte. */
@Composable
fun ActivationScreen(
    state: ActivationUiState,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    val c = LocalAppColors.current
    val context = LocalContext.current
    // Box stacks its children in order, so the poster wall is drawn first and the form sits on top
    // of it.
    Box(Modifier.fillMaxSize().background(c.background), contentAlignment = Alignment.Center) {
        PosterWall(Modifier.fillMaxSize())
        // widthIn caps the form at 460dp and fillMaxWidth then fills up to that cap. Narrow
        // screens use their full width; wide ones keep the form centred.
        Column(
            Modifier.widthIn(max = 460.dp).fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Logo(large = false)
            Text("Ativação", color = c.text, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Digite o código de ativação que você recebeu.", color = c.textMuted, textAlign = TextAlign.Center)
            // The capitalization option is only a hint to the keyboard. The typed text reaches
            // onCodeChange unchanged.
            OutlinedTextField(
                value = state.code,
                onValueChange = onCodeChange,
                placeholder = { Text("CÓDIGO", color = c.textMuted) },
                singleLine = true,
                enabled = !state.loading,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { onSubmit() }),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = c.text, unfocusedTextColor = c.text,
                    focusedBorderColor = c.primary, cursorColor = c.primary,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
            // The brand gradient stays while a request runs; the spinner replaces the label.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(BrandButtonBrush)
                    .focusHighlight()
                    .clickable(enabled = !state.loading, onClick = onSubmit),
                contentAlignment = Alignment.Center,
            ) {
                // The gradient button keeps its size while loading because the spinner takes the
                // label's place.
                if (state.loading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(28.dp))
                else Text("Ativar", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // The error line appears only when state.error is non-null.
            state.error?.let { Text(it, color = c.text, textAlign = TextAlign.Center) }
            // The link shows only when whatsappLink returns a value for the support number.
            // runCatching swallows the exception startActivity throws when no app can open the
            // link, so the tap then does nothing.
            StatusMessages.whatsappLink(state.supportWhatsapp)?.let { link ->
                Text(
                    "Falar com o suporte no WhatsApp",
                    color = c.primary,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .focusHighlight()
                        .clickable { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } }
                        .padding(8.dp),
                )
            }
        }
    }
}
