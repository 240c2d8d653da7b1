package com.lordenor.app.data.panel

import com.lordenor.app.update.RemoteVersion

/**
 * Network source of the panel (activation + remote updates).
 */
interface PanelSource {
    /** Re-validate the stored code against this device. */
    suspend fun check(code: String, deviceId: String): PanelResult

    /** First-time activation by code. */
    suspend fun activate(code: String, deviceId: String, deviceName: String): PanelResult

    /** Remote version/update info. */
    suspend fun info(): RemoteVersion?
}
