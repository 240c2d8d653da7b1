package com.lordenor.app

import com.lordenor.app.data.xtream.XtreamCredentials
import kotlinx.coroutines.CoroutineScope

/**
 * Captures one credentials value at construction, and every invocation passes that same value to
 * ensureLoaded.
 */
private class HomeArtLoader(container: AppContainer, creds: XtreamCredentials) : suspend (CoroutineScope) -> Unit {
    private val container: AppContainer = container
    private val creds: XtreamCredentials = creds

    override suspend fun invoke(scope: CoroutineScope) {
        container.homeArt.ensureLoaded(creds)
    }
}
