package com.lordenor.app.data.progress

/**
 * Resume-watching persistence: per-item progress (keyed by item), plus the last
 * episode the user was on for each series.
 */
interface WatchProgressStore {
    /** Previously saved progress for [key] (see [ProgressKeys]), or null. */
    fun get(key: String): Progress?
    fun save(key: String, positionMs: Long, durationMs: Long)

    /** Last-watched episode id for a series, or null. */
    fun lastEpisode(seriesId: String): String?
    fun setLastEpisode(seriesId: String, episodeId: String)
}
