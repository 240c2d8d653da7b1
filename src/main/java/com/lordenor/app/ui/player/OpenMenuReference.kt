package com.lordenor.app.ui.player

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference that forwards every call to openMenu on the bound controller.
 */
@Suppress("ALL")
internal class OpenMenuReference(
    function: VodPlayerController,
) : FunctionReferenceImpl(
    0,
    function,
    VodPlayerController::class.java,
    "openMenu",
    "openMenu()V",
    0,
),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as VodPlayerController).openMenu()
    }
}
