/*
 * Draws small player overlays on one shared dark translucent panel: a vertical volume meter, a
 * readout of typed digits, a text toast and a reconnect badge with a spinner and attempt counter.
 * Each composable holds no state and only renders what its caller passes in, taking its accent
 * color from LocalAppColors. The caller's modifier is chained first, so the caller's size and
 * placement apply before the panel background and padding.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.ui.player.Connection

/**
 * ARGB with a high alpha byte, so video still shows faintly through every overlay's panel.
 */
private val Panel = Color(0xE6000000)

@Composable
fun VolumeIndicator(percent: Int, modifier: Modifier = Modifier) {
    val accent = LocalAppColors.current
    Column(
        modifier.width(72.dp)
            .background(Panel, RoundedCornerShape(16.dp))
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon switches only at exactly zero, so 1% still shows the speaker.
        Text(if (percent == 0) "🔇" else "🔊", fontSize = 22.sp)
        // The track is 140 dp tall, and BottomCenter makes the fill grow upward from its base.
        Box(
            Modifier.height(140.dp).width(8.dp)
                .background(Color(0x33FFFFFF), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The fill height is percent / 100f of the track, so 50 gives 0.5, which is 70 dp of
            // the 140 dp track.
            Box(
                Modifier.fillMaxWidth().fillMaxHeight(percent / 100f)
                    .background(accent.primary, RoundedCornerShape(4.dp)),
            )
        }
        // The let returns its lambda's value, so the weight applied here is Bold.
        Text("$percent%", color = Color.White, fontWeight = FontWeight.Black.let { FontWeight.Bold })
    }
}

/** Digits typed so far, spaced out and padded with underscores for the next digit. */
@Composable
fun NumberEntry(typed: String, modifier: Modifier = Modifier) {
    val accent = LocalAppColors.current
    // Pads to one slot past the typed length, with at least two slots: "" shows "_ _", "4" shows
    // "4 _" and "42" shows "4 2 _".
    val digits = typed.padEnd(maxOf(typed.length + 1, 2), '_').toCharArray()
    Text(
        digits.joinToString(" "),
        modifier.background(Panel, RoundedCornerShape(12.dp))
            .padding(horizontal = 24.dp, vertical = 8.dp),
        color = accent.primary,
        fontSize = 48.sp,
        fontWeight = FontWeight.Black,
    )
}

@Composable
fun PlayerToast(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier.background(Panel, RoundedCornerShape(24.dp))
            .padding(horizontal = 24.dp, vertical = 12.dp),
        color = Color.White, fontSize = 18.sp,
    )
}

@Composable
fun ReconnectingBadge(conn: Connection.Reconnecting, modifier: Modifier = Modifier) {
    val accent = LocalAppColors.current
    Row(
        modifier.background(Panel, RoundedCornerShape(24.dp))
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(Modifier.size(18.dp), color = accent.primary, strokeWidth = 2.dp)
        // Both the attempt number and the limit come from the Reconnecting state, so the badge
        // updates whenever the caller passes a new one.
        Text("Reconectando… (${conn.attempt}/${conn.max})", color = Color.White)
    }
}
