/*
 * Keeps the chosen Home layout in the "aparencia" preferences file and mirrors it in a StateFlow,
 * read once at construction. set writes with apply, which is asynchronous, but updates the flow at
 * once, so observers see the change immediately.
 */
package com.lordenor.app.ui.home

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Persiste o layout escolhido da Home; null enquanto o espectador não escolheu. */
class HomeLayoutStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("aparencia", Context.MODE_PRIVATE)
    private val _choice = MutableStateFlow(HomeLayout.fromKey(prefs.getString(KEY, null)))
    val choice: StateFlow<HomeLayout?> = _choice.asStateFlow()

    fun set(layout: HomeLayout) {
        prefs.edit().putString(KEY, layout.name).apply()
        _choice.value = layout
    }

    private companion object { const val KEY = "layout_inicio" }
}
