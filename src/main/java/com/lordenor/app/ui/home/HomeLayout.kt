package com.lordenor.app.ui.home

/** Layout visual da Home. */
enum class HomeLayout(val label: String) {
    CLASSIC("Clássico"),
    SPOTLIGHT("Destaque"),
    BOTTOM_BAR("Faixa inferior"),
    CARDS("Cartões");

    companion object {
        /**
         * Matches names ignoring case and outer spaces; null or unknown keys give null.
         */
        fun fromKey(key: String?): HomeLayout? =
            entries.firstOrNull { it.name == key?.trim()?.uppercase() }
    }
}
