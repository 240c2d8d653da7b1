package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SharedPlayer.setResize, usable wherever a (ResizeMode) -> Unit callback is
 * expected.
 */
internal class SharedPlayerResizeReference(target: Any?) :
    FunctionReferenceImpl(1, target, SharedPlayer::class.java, "setResize", "setResize(Lcom/lordenor/app/ui/player/ResizeMode;)V", 0),
    (ResizeMode) -> Any? {
    override fun invoke(p0: ResizeMode) {
        (receiver as SharedPlayer).setResize(p0)
    }
}
