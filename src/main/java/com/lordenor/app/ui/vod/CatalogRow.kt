package com.lordenor.app.ui.vod

/** Uma linha/prateleira do catálogo: título + itens já prontos para exibir.
 *  O id é estável (ex.: "special-fav", "cat-<categoryId>"). */
data class CatalogRow(val title: String, val items: List<CatalogItem>, val id: String = title)
