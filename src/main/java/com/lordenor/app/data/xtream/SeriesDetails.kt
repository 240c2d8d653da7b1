package com.lordenor.app.data.xtream

/** Ficha completa de una serie: metadata + temporadas -> episodios. */
data class SeriesDetails(
    val plot: String,
    val genre: String,
    val year: String,
    val rating: String,
    val backdrop: String,
    val seasons: Map<Int, List<Episode>>,
    val director: String = "",
    val cast: String = "",
)
