package com.lordenor.app.core.brand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Preferência da cor das barras. Persistida em SharedPreferences
 * ("aparencia", chave "cor_barras"). Default: [BarColor.GOLD].
 *
 * Exposta de forma reativa via [StateFlow].
 */
object BarColors {
    private const val KEY = "cor_barras"
    private var prefs: SharedPreferences? = null
    private val _current = MutableStateFlow(BarColor.GOLD)
    val current: StateFlow<BarColor> = _current.asStateFlow()

    fun init(context: Context) {
        val p = context.getSharedPreferences("aparencia", Context.MODE_PRIVATE)
        prefs = p
        // A missing or unrecognised saved name falls back to GOLD.
        _current.value = BarColor.entries.firstOrNull { it.name == p.getString(KEY, null) }
            ?: BarColor.GOLD
    }

    fun set(c: BarColor) {
        _current.value = c
        // Before init, prefs is null, so the flow changes but the choice is not persisted.
        prefs?.edit()?.putString(KEY, c.name)?.apply()
    }
}

/** Lê a cor atual das barras. */
@Composable
fun barColor(): Color = BarColors.current.collectAsState().value.color
