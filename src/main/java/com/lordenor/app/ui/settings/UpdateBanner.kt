/*
 * Draws a rounded card saying a remote version is ready, with Install and Later buttons. It keeps
 * no state: each button only invokes the callback the caller passed, so installing or postponing
 * is decided elsewhere. All colours come from the palette provided through LocalAppColors.
 */
package com.lordenor.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.update.RemoteVersion

/** Faixa de atualização disponível. */
@Composable
fun UpdateBanner(
    version: RemoteVersion,
    onInstall: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every colour set explicitly below comes from this palette.
    val c = LocalAppColors.current

    // Modifier order matters: the width cap stops the card stretching on wide screens, and
    // background precedes padding so the 18dp inset lies inside the rounded surface.
    Column(
        modifier = modifier
            .widthIn(max = 420.dp)
            .background(c.surface, RoundedCornerShape(14.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Shows version.name verbatim inside the headline.
        Text(
            text = "Nova versão ${version.name} pronta",
            color = c.text,
            fontWeight = FontWeight.Bold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Install is filled with the palette's primary colours, while Later stays outlined
            // with default container colours.
            Button(
                onClick = onInstall,
                modifier = Modifier.focusHighlight(),
                colors = ButtonDefaults.buttonColors(containerColor = c.primary, contentColor = c.onPrimary),
            ) {
                Text("Instalar", fontWeight = FontWeight.Bold)
            }
            OutlinedButton(
                onClick = onLater,
                modifier = Modifier.focusHighlight(),
            ) {
                Text("Depois", color = c.text)
            }
        }
    }
}
