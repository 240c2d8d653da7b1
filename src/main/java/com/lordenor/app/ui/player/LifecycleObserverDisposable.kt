package com.lordenor.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Stops the owner's lifecycle from calling this observer once the effect leaves
        // composition.
        owner.lifecycle.removeObserver(observer)
    }
}
