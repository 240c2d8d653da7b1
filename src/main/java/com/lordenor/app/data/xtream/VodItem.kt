package com.lordenor.app.data.xtream

/** Lightweight VOD list entry. */
data class VodItem(
    val id: String,
    val name: String,
    val poster: String,
    val rating: String,
    val categoryId: String,
    val ext: String,            // container extension
    val added: Long = 0,        // 0 if unknown
)
