/*
 * Holds the chosen Home background. It reads the choice from private SharedPreferences at
 * construction, and each set both stores the name and pushes the value to a StateFlow.
 */
package com.lordenor.app.ui.home

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Persiste a escolha do fundo (SharedPreferences) e expõe como Flow. */
class HomeBackgroundStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("aparencia", Context.MODE_PRIVATE)
    /**
     * The initial value is read synchronously, so collectors always start with a valid theme. An
     * absent or unknown key yields HOLOGRAM.
     */
    private val _current = MutableStateFlow(HomeBackground.fromKey(prefs.getString(KEY, null)))
    val current: StateFlow<HomeBackground> = _current.asStateFlow()

    fun set(bg: HomeBackground) {
        // apply writes to disk asynchronously, while the flow updates at once in the same call.
        prefs.edit().putString(KEY, bg.name).apply()
        _current.value = bg
    }

    private companion object { const val KEY = "fundo_inicio" }
}
