package com.lordenor.app.ui.home

/** Fundos escolhíveis da tela inicial. */
enum class HomeBackground(val label: String) {
    HOLOGRAM("Holograma"),
    NEON("Neon"),
    AURORA("Aurora"),
    GALAXY("Galáxia"),
    OCEAN("Oceano"),
    RETRO("Retrô"),
    CINEMA("Cinema");

    companion object {
        /**
         * Matches on the enum name, not the label; null or unknown keys give HOLOGRAM.
         */
        fun fromKey(key: String?): HomeBackground =
            entries.firstOrNull { it.name == key } ?: HOLOGRAM
    }
}
