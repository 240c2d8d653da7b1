/*
 * Plain value record for one series; added defaults to zero when unset.
 */
package com.lordenor.app.data.xtream

data class SeriesItem(
    val id: String,
    val name: String,
    val poster: String,
    val rating: String,
    val categoryId: String,
    val plot: String,
    val added: Long = 0L
)
