package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SharedPlayer.setPlaying that passes the Boolean argument through unchanged.
 */
@Suppress("ALL")
internal class SetPlayingReference(
    function: SharedPlayer,
) : FunctionReferenceImpl(
    1,
    function,
    SharedPlayer::class.java,
    "setPlaying",
    "setPlaying(Z)V",
    0,
),
    Function1<Boolean, Any?> {
    override fun invoke(playing: Boolean) {
        (this.receiver as SharedPlayer).setPlaying(playing)
    }
}
