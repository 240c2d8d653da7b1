/*
 * Shared pieces for the detail screens: a poster backdrop under two gradient washes, matching
 * focus-highlighted action buttons, and a duration formatter. The backdrop emits three sibling
 * layers with no container of its own, so the caller's layout decides how they stack. Colors are
 * read from LocalAppColors during composition.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.ui.focusHighlight

/** Fullscreen poster backdrop with horizontal and vertical gradient washes over it. */
@Composable
fun DetailBackdrop(url: String) {
    val c = LocalAppColors.current
    // A blank URL skips the image, leaving only the gradients.
    if (url.isNotBlank()) {
        AsyncImage(
            model = url, contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(0.45f),
            contentScale = ContentScale.Crop,
        )
    }
    // The left edge is solid background, fading to transparent at the right, which dims that side
    // of the poster.
    Box(
        Modifier.fillMaxSize().background(
            Brush.horizontalGradient(listOf(c.background, c.background.copy(alpha = .85f), Color.Transparent)),
        ),
    )
    // This darkens toward the bottom so the image merges into the background.
    Box(
        Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(Color.Transparent, c.background)),
        ),
    )
}

/**
 * Both actions use the same 54dp height and 10dp corners, so they match when placed side by side.
 */
@Composable
fun PrimaryAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    Button(
        onClick = onClick, modifier = modifier.height(54.dp).focusHighlight(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = c.primary, contentColor = c.onPrimary),
    ) { Text(text, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
}

@Composable
fun SecondaryAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(
        onClick = onClick, modifier = modifier.height(54.dp).focusHighlight(),
        shape = RoundedCornerShape(10.dp),
    ) { val cc = LocalAppColors.current; Text(text, color = cc.text, fontSize = 16.sp) }
}

/**
 * Leftover seconds are dropped: 3725 gives h=1 and m=2, so "1h 2min", while 59 gives "0min".
 */
fun formatDuration(secs: Int): String {
    // Zero or negative input yields an empty string rather than "0min".
    if (secs <= 0) return ""
    val h = secs / 3600; val m = (secs % 3600) / 60
    return if (h > 0) "${h}h ${m}min" else "${m}min"
}
