package com.lordenor.app.data.session

/**
 * Persists the activation [Session] as a single serialised value on the device.
 * Backed by encrypted SharedPreferences (see PrefsSessionStore);
 * a `load()` must never throw so a corrupt store can't crash the app — it should
 * resolve to null and the user re-activates.
 */
interface SessionStore {
    /**
     * Null means no usable session, whether never saved or dropped as corrupt.
     */
    fun load(): Session?
    fun save(session: Session)
    fun clear()
}
