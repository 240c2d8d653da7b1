package com.lordenor.app.data.session

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.lordenor.app.data.appJson

/**
 * SharedPreferences-backed [SessionStore] (key "session", JSON-serialised).
 *
 * Uses EncryptedSharedPreferences (Android Keystore) so credentials are encrypted
 * at rest. If the Keystore/crypto backend is unavailable or a stored value fails
 * to decrypt/parse for any reason, we fall back to plain prefs / drop the corrupt
 * value rather than crashing the app.
 */
class PrefsSessionStore(context: Context) : SessionStore {

    private val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "session_secure",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (_: Exception) {
        // Separate file from the encrypted one, so a session saved there is not read back here and
        // must be re-activated.
        context.getSharedPreferences("session_plain", Context.MODE_PRIVATE)
    }

    /**
     * Any decrypt or parse failure clears the stored value and returns null, so a bad entry fails
     * once rather than on every launch.
     */
    override fun load(): Session? = try {
        prefs.getString(KEY, null)?.let { appJson.decodeFromString(Session.serializer(), it) }
    } catch (_: Exception) {
        // Corrupt / undecryptable value — drop it so the user can re-activate.
        clear()
        null
    }

    override fun save(session: Session) {
        try {
            // apply() writes asynchronously; only failures raised before it returns are caught
            // here.
            prefs.edit()
                .putString(KEY, appJson.encodeToString(Session.serializer(), session))
                .apply()
        } catch (_: Throwable) {
            // Non-fatal: session won't persist, but never crash the app.
        }
    }

    override fun clear() {
        try {
            prefs.edit().remove(KEY).apply()
        } catch (_: Throwable) {
            // Non-fatal: failure to clear is ignored.
        }
    }

    private companion object {
        const val KEY = "session"
    }
}
