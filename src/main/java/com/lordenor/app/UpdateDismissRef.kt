package com.lordenor.app

import com.lordenor.app.update.UpdateManager

/**
 * Wraps manager.dismiss as a no-argument callback.
 */
private class UpdateDismissRef(private val manager: UpdateManager) : () -> Unit {
    override fun invoke() = manager.dismiss()
}
