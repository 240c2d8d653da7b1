package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that asks for the EPG of a channel by its stream id.
 */
class RequestEpgAction(
    private val onRequestEpg: (String) -> Unit,
    private val ch: LiveStream,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the stream id captured at construction reaches the callback.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit = onRequestEpg(ch.streamId)
}
