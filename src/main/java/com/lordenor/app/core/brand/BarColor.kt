/*
 * Lists the selectable bar colors, each pairing a display label with a fixed color.
 */
package com.lordenor.app.core.brand

import androidx.compose.ui.graphics.Color

/**
 * Cores selecionáveis para as barras. Padrão é [GOLD].
 */
enum class BarColor(val label: String, val color: Color) {
    /**
     * Saved choices are matched by constant name, so renaming an entry makes the saved choice fall
     * back to GOLD.
     */
    GOLD("Dourado", Color(0xFFF5B400)),
    ORANGE("Laranja", Color(0xFFFF6A00)),
    RED("Vermelho", Color(0xFFE53935)),
    PINK("Rosa", Color(0xFFFF3D8B)),
    PURPLE("Roxo", Color(0xFF9C4DFF)),
    BLUE("Azul", Color(0xFF2E8BFF)),
    CYAN("Ciano", Color(0xFF00C2FF)),
    GREEN("Verde", Color(0xFF2ECC71)),
}
