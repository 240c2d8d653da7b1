package com.lordenor.app.ui.player

/** What a back press resolved to. */
enum class BackResult { HANDLED, EXIT }
