package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SharedPlayer.setResize; the signature string must match its ResizeMode
 * parameter.
 */
@Suppress("ALL")
internal class SetResizeReference(
    function: SharedPlayer,
) : FunctionReferenceImpl(
    1,
    function,
    SharedPlayer::class.java,
    "setResize",
    "setResize(Lcom/lordenor/app/ui/player/ResizeMode;)V",
    0,
),
    Function1<ResizeMode, Any?> {
    override fun invoke(resizeMode: ResizeMode) {
        (this.receiver as SharedPlayer).setResize(resizeMode)
    }
}
