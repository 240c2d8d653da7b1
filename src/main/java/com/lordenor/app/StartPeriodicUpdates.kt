package com.lordenor.app

/**
 * Inicia o polling periódico de updates.
 */
internal fun startPeriodicUpdates(container: AppContainer) {
    // Schedule and repeat behaviour come entirely from updates.startPeriodic.
    container.updates.startPeriodic()
}
