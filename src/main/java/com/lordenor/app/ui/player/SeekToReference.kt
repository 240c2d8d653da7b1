package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Callable reference that binds seekTo to one SharedPlayer; its single argument is milliseconds.
 */
@Suppress("ALL")
internal class SeekToReference(
    function: SharedPlayer,
) : FunctionReferenceImpl(
    1,
    function,
    SharedPlayer::class.java,
    "seekTo",
    "seekTo(J)V",
    0,
),
    Function1<Long, Any?> {
    override fun invoke(positionMs: Long) {
        (this.receiver as SharedPlayer).seekTo(positionMs)
    }
}
