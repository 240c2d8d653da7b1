package com.lordenor.app.ui.player

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class VolumeReceiverDisposable(
    private val context: Context,
    private val receiver: VolumeReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // The receiver must still be registered here; unregistering it twice throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver)
    }
}
