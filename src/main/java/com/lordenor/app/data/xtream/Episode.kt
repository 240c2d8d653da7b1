/*
 * Holds one episode's fields and has no serialization annotations, unlike the JSON-decoded types.
 */
package com.lordenor.app.data.xtream

data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val ext: String,
    val durationSecs: Int,
    val plot: String,
    val image: String = "",
)
