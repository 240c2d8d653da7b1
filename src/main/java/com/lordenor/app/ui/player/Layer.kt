package com.lordenor.app.ui.player

/** Which single overlay layer is visible. */
enum class Layer { NONE, CHANNEL_LIST, MENU }
