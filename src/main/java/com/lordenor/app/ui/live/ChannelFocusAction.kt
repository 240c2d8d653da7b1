package com.lordenor.app.ui.live

import androidx.compose.ui.focus.FocusState

import com.lordenor.app.data.xtream.LiveStream

/** Calls the callback with the channel when its row gains focus. */
private class ChannelFocusAction(
    private val onFocusChannel: (LiveStream) -> Unit,
    private val ch: LiveStream,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Only gaining focus calls back; losing focus or staying unfocused reports nothing.
        if (focusState.isFocused) onFocusChannel(ch)
    }
}
