/*
 * Stops the shared player when its Compose effect is disposed, unless the keep-for-preview flag is
 * true.
 */
package com.lordenor.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class KeepForPreviewDisposable(
    private val player: SharedPlayer,
    private val keepForPreview: State<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // The flag is read when disposal runs, so its latest value decides.
        if (!keepForPreview.value) {
            player.stop()
        }
    }
}
