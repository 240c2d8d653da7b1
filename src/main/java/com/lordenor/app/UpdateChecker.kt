package com.lordenor.app

import com.lordenor.app.update.UpdateManager

/**
 * Triggers manager.checkNow on each call, with no throttling or state here.
 */
private class UpdateChecker(manager: UpdateManager) : () -> Unit {
    private val manager: UpdateManager = manager

    override fun invoke() {
        manager.checkNow()
    }
}
