/*
 * Keeps watch progress by key and the last episode per series in two maps held only in memory.
 */
package com.lordenor.app.data.progress

/** In-memory store; [clock] is injectable. */
class InMemoryProgressStore(private val clock: () -> Long = { System.currentTimeMillis() }) : WatchProgressStore {
    private val items = LinkedHashMap<String, Progress>()
    private val last = LinkedHashMap<String, String>()
    override fun get(key: String) = items[key]
    override fun save(key: String, positionMs: Long, durationMs: Long) {
        // Each save overwrites any earlier entry and stamps it with the injected clock's time.
        items[key] = Progress(positionMs, durationMs, clock())
    }
    override fun lastEpisode(seriesId: String) = last[seriesId]
    // Overwrites any earlier episode for that series.
    override fun setLastEpisode(seriesId: String, episodeId: String) { last[seriesId] = episodeId }
}
