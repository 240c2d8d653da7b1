package com.lordenor.app.ui.vod

/** Sort options for the list, each with its display label. */
enum class SortMode(val label: String) { RECENT("Recentes"), RATING("Mais bem avaliados"), AZ("A-Z") }
