package com.lordenor.app.data.xtream

/** Full movie/series detail. */
data class VodDetails(
    val plot: String,
    val genre: String,
    val durationSecs: Int,
    val year: String,
    val rating: String,
    val backdrop: String,
    val trailer: String,
    val ext: String,            // container extension
    val director: String = "",
    val cast: String = "",
    val country: String = "",
    val releaseDate: String = "",
)
