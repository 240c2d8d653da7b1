package com.lordenor.app.ui.home

/** Imagens da tela de entrada. */
data class HomeArt(
    val movies: List<String> = emptyList(),
    val series: List<String> = emptyList(),
    val live: List<String> = emptyList(),
    /** Canal em destaque. */
    val previewChannel: String? = null,
)
