package com.lordenor.app.ui.vod

/** Kind of catalog being shown. */
enum class CatalogKind { MOVIES, SERIES }
