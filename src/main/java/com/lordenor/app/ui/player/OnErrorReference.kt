package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that calls VodPlayerController.onError; arity 0, so it fits () -> Unit.
 */
@Suppress("ALL")
internal class OnErrorReference(
    function: VodPlayerController,
) : FunctionReferenceImpl(
    0,
    function,
    VodPlayerController::class.java,
    "onError",
    "onError()V",
    0,
),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as VodPlayerController).onError()
    }
}
