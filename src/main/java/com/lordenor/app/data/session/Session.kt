package com.lordenor.app.data.session

import com.lordenor.app.data.panel.ActivationData
import com.lordenor.app.data.xtream.XtreamCredentials

import kotlinx.serialization.Serializable

/**
 * Persisted activation session: the portal's activation data plus the server URL
 * the credentials resolve against. Serialised as a whole as the stored value.
 */
@Serializable
data class Session(
    val data: ActivationData,
    val server: String,
    val validatedAtMs: Long,
) {
    /**
     * Built anew on each access from the stored fields, so it always reflects current data and
     * server.
     */
    val credentials: XtreamCredentials
        get() = XtreamCredentials(server, data.username, data.password)
}
