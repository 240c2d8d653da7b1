/*
 * DisposableEffect result that stops the shared player on disposal, only if one exists and URLs
 * were given.
 */
package com.lordenor.app.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import com.lordenor.app.ui.player.SharedPlayer

class PreviewPlayerDisposable(
    private val player: SharedPlayer?,
    private val urls: List<String>,
) : DisposableEffectResult {
    override fun dispose() {
        if (player != null && urls.isNotEmpty()) player.stop()
    }
}
