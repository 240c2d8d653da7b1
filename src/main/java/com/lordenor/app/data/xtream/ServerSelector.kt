package com.lordenor.app.data.xtream

import java.util.concurrent.CancellationException

/**
 * Picks the first server from a list of candidates that accepts the credentials,
 * trying the preferred one first — or returns null if none accepts them.
 */
class ServerSelector(private val xtream: XtreamSource) {

    suspend fun select(
        servers: List<String>,
        username: String,
        password: String,
        preferred: String? = null
    ): String? {
        // Preferred goes first only if listed, and is excluded from the rest so it's never tried
        // twice.
        val ordered = (listOfNotNull(preferred).filter { it in servers } + servers.filter { it != preferred })
        for (s in ordered) {
            val ok = try {
                xtream.authenticate(XtreamCredentials(s, username, password))
            } catch (e: CancellationException) {
                // Rethrown so cancellation stops the search rather than counting as a rejection.
                throw e
            } catch (e: Exception) {
                false
            }
            if (ok) return s
        }
        return null
    }
}
