/*
 * Focus callback that copies whether the element is focused into the given boolean state.
 */
package com.lordenor.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class EditorFocusListener(
    private val focused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focus: FocusState) {
        focused.value = focus.isFocused
    }
}
