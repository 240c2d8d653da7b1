package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to PlayerController.onPlaying, passed as an (Int) -> Unit callback.
 */
internal class PlayingReference(target: Any?) :
    FunctionReferenceImpl(1, target, PlayerController::class.java, "onPlaying", "onPlaying(I)V", 0),
    (Int) -> Any? {
    override fun invoke(p0: Int) {
        (receiver as PlayerController).onPlaying(p0)
    }
}
