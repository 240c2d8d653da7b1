package com.lordenor.app.ui.vod

/** Item genérico do catálogo (filme ou série) — id único no catálogo inteiro. */
data class CatalogItem(
    val id: String,
    val name: String,
    val poster: String,
    val rating: String,
    val source: Any,
    val categoryId: String = "",
    val added: Long = 0L,
)
