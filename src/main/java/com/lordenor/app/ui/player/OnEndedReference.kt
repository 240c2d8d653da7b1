package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that calls VodPlayerController.onEnded; the receiver is fixed at construction.
 */
@Suppress("ALL")
internal class OnEndedReference(
    function: VodPlayerController,
) : FunctionReferenceImpl(
    0,
    function,
    VodPlayerController::class.java,
    "onEnded",
    "onEnded()V",
    0,
),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as VodPlayerController).onEnded()
    }
}
