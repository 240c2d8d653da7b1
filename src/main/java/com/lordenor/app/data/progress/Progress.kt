package com.lordenor.app.data.progress

import kotlinx.serialization.Serializable

/**
 * Lightweight watch-progress snapshot.
 */
@Serializable
data class Progress(
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
) {
    /** True once the viewer has effectively reached the end — don't offer resume. */
    val finished: Boolean
        get() = durationMs > 0 &&
            (durationMs - positionMs < 2 * 60_000 || positionMs >= durationMs * 0.95)

    /** Worth resuming: far enough in to matter, and not already finished. */
    val resumable: Boolean get() = positionMs > 30_000 && !finished

    /** 0.0..1.0 fraction of the item watched. */
    val fraction: Float
        get() = if (durationMs <= 0) 0f
        else (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
}
