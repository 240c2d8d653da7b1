package com.lordenor.app.data.progress

/** Stable storage keys for items. */
object ProgressKeys {
    /**
     * Distinct prefixes keep a movie and an episode with the same id apart.
     */
    fun movie(id: String) = "movie:$id"
    fun episode(id: String) = "ep:$id"
}
