package com.lordenor.app.data.progress

/**
 * Escopa o progresso por perfil *sem* alterar o formato de disco:
 * a chave ganha o prefixo "p<perfil>|" (perfil 0 mantém a chave nua).
 * Decorador sobre qualquer store. `profile` lê o perfil ativo no momento de
 * cada chamada.
 */
class ProfileScopedProgressStore(
    private val base: WatchProgressStore,
    private val profile: () -> Int,
) : WatchProgressStore {
    private fun scoped(key: String): String {
        val p = profile()
        // Profile 0 uses the bare key; profile 2 with key "ep7" gives "p2|ep7".
        return if (p == 0) key else "p$p|$key"
    }
    override fun get(key: String) = base.get(scoped(key))
    override fun save(key: String, positionMs: Long, durationMs: Long) = base.save(scoped(key), positionMs, durationMs)
    /**
     * Series ids get the same prefix, so with PrefsProgressStore as base, profile 2 and series
     * "s1" are stored under "last:p2|s1".
     */
    override fun lastEpisode(seriesId: String) = base.lastEpisode(scoped(seriesId))
    override fun setLastEpisode(seriesId: String, episodeId: String) = base.setLastEpisode(scoped(seriesId), episodeId)
}
