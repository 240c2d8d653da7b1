package com.lordenor.app.ui.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lordenor.app.data.profile.AVATAR_COUNT

/**
 * Avatar [avatarId] (0..31): placeholder art, one solid disc in a colour of its own on a dark
 * tile, so each avatar can be told apart. [focused] draws a white ring.
 */
@Composable
fun Avatar(avatarId: Int, modifier: Modifier = Modifier, focused: Boolean = false) {
    val shape = RoundedCornerShape(14)
    val hue = (avatarId.mod(AVATAR_COUNT) * 360f / AVATAR_COUNT)
    val light = if (avatarId % 2 == 0) 0.55f else 0.40f
    Box(
        modifier
            .aspectRatio(1f)
            .clip(shape)
            .background(Color(0xFF1B1F2A))
            .border(if (focused) 2.dp else 0.dp, if (focused) Color.White else Color.Transparent, shape)
            .padding(6.dp),
    ) {
        Canvas(Modifier.fillMaxSize()) { drawCircle(Color.hsl(hue, 0.75f, light)) }
    }
}
