/*
 * Stores the profiles JSON as one string under the key "data" in the private "perfis" preferences
 * file; load returns null until something has been saved.
 */
package com.lordenor.app.data.profile

import android.content.Context
import android.content.SharedPreferences

/** Persistência sobre SharedPreferences (arquivo "perfis"). */
class PrefsProfileStorage(context: Context) : ProfileStorage {
    private val prefs: SharedPreferences = context.getSharedPreferences("perfis", Context.MODE_PRIVATE)

    override fun load(): String? = prefs.getString("data", null)

    override fun save(json: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("data", json).apply()
    }
}
