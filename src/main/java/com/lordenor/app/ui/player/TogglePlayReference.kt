package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound reference to VodPlayerController.togglePlay, usable as a () -> Unit
 * callback.
 */
@Suppress("ALL")
internal class TogglePlayReference(
    function: VodPlayerController,
) : FunctionReferenceImpl(
    0,
    function,
    VodPlayerController::class.java,
    "togglePlay",
    "togglePlay()V",
    0,
),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as VodPlayerController).togglePlay()
    }
}
