/*
 * Draws a square channel badge of sizeDp dp, clipped to 8 dp rounded corners on the theme's
 * surfaceVariant colour. A non-blank icon string is loaded as an image through Coil; otherwise the
 * name's initials are drawn.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.LiveStream

/**
 * Logo de canal. Sem ícone, mostra as três primeiras letras do nome em maiúsculas.
 */
@Composable
fun ChannelLogo(ch: LiveStream, sizeDp: Int) {
    val colors = LocalAppColors.current
    Box(
        modifier = Modifier.size(sizeDp.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(colors.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // isNotBlank also sends whitespace-only icon strings to the text branch.
        if (ch.icon.isNotBlank()) {
            // The 4 dp padding keeps the image inside the rounded clip.
            AsyncImage(
                model = ch.icon,
                contentDescription = ch.name,
                modifier = Modifier.fillMaxSize().padding(4.dp),
            )
        } else {
            // Font size is sizeDp / 4 by integer division, so 48 gives 12 sp and sizes under 4
            // give 0 sp; a name shorter than three characters is shown whole.
            Text(
                ch.name.take(3).uppercase(),
                color = colors.primary,
                fontSize = (sizeDp / 4).sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
