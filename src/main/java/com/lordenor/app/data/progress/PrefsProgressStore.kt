/*
 * Persists watch progress as JSON in a private preferences file under the caller's key, with last
 * episodes kept in the same file under a "last:" prefix.
 */
package com.lordenor.app.data.progress

import android.content.Context
import android.content.SharedPreferences

import com.lordenor.app.data.appJson

/** Store backed by [SharedPreferences]. */
class PrefsProgressStore(
    context: Context,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : WatchProgressStore {
    private val prefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE)

    // Returns null both when the key is absent and when the stored text fails to decode.
    override fun get(key: String): Progress? =
        prefs.getString(key, null)?.let { runCatching { appJson.decodeFromString(Progress.serializer(), it) }.getOrNull() }

    override fun save(key: String, positionMs: Long, durationMs: Long) {
        // updatedAt comes from the injected clock, so tests can pin the timestamp.
        val p = Progress(positionMs = positionMs, durationMs = durationMs, updatedAt = clock())
        prefs.edit().putString(key, appJson.encodeToString(Progress.serializer(), p)).apply()
    }

    override fun lastEpisode(seriesId: String): String? = prefs.getString("last:$seriesId", null)

    override fun setLastEpisode(seriesId: String, episodeId: String) {
        prefs.edit().putString("last:$seriesId", episodeId).apply()
    }
}
