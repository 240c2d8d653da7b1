/*
 * Draws one square avatar cell in a lazy grid and shows a ring and a check mark on the selected
 * avatar. The avatar id comes from items at the given index. Focus changes pass through
 * EditorFocusListener into per-cell state. A click writes the id into the shared avatar state
 * through AvatarSelectAction, which makes every cell that reads that state recompose.
 */
package com.lordenor.app.ui.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.AppColors

class ProfileAvatarItem(
    private val items: List<Any?>,
    private val colors: AppColors,
    private val avatar: MutableIntState,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException if the entry is not an Int.
        val avatarId = items[index] as Int
        val focused = remember { mutableStateOf(false) }
        val focusListener = remember { EditorFocusListener(focused) }
        // Focus outranks selection, so a focused cell that is also selected shows a white ring
        // rather than the primary color.
        val ringColor =
            if (focused.value) Color.White
            else if (avatarId == avatar.intValue) colors.primary
            else Color.Transparent
        // Keyed on avatarId, so a reused slot that now holds a different id gets a fresh action
        // instead of selecting the old id.
        val selectAction = remember(avatarId) { AvatarSelectAction(avatarId, avatar) }
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.aspectRatio(1f)
                .onFocusChanged(focusListener)
                .border(3.dp, ringColor, RoundedCornerShape(14))
                .clickable(onClick = selectAction)
                .padding(4.dp),
        ) {
            Avatar(avatarId = avatarId, modifier = Modifier.fillMaxSize())
            // This reads avatar.intValue, so a change of selection recomposes the cell to add or
            // remove the check mark.
            if (avatarId == avatar.intValue) {
                Text(
                    "✓",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 30.sp,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        }
    }
}
