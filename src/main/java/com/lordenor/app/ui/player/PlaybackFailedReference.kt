package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to PlayerController.onPlaybackFailed, passed as an (Int) -> Unit callback.
 */
internal class PlaybackFailedReference(target: Any?) :
    FunctionReferenceImpl(1, target, PlayerController::class.java, "onPlaybackFailed", "onPlaybackFailed(I)V", 0),
    (Int) -> Any? {
    override fun invoke(p0: Int) {
        (receiver as PlayerController).onPlaybackFailed(p0)
    }
}
