package com.lordenor.app.domain

import com.lordenor.app.data.panel.PanelResult
import com.lordenor.app.data.panel.PanelSource
import com.lordenor.app.data.session.Session
import com.lordenor.app.data.session.SessionStore
import com.lordenor.app.data.xtream.ServerSelector

/**
 * Facade de todo o fluxo de acesso. Orquestra [PanelSource],
 * [ServerSelector] e [SessionStore] e expõe dois modos:
 *
 *  - [activate]: login com código — exige o painel, falha fechada se ele estiver
 *    fora (não há credenciais para logar sem ele).
 *  - [resume]: inicialização com sessão salva — tolera o painel fora usando as
 *    credenciais em cache, dentro de [OFFLINE_GRACE_MS].
 *
 * Não conhece Android (sem Context): device id/name chegam via construtor e o
 * relógio via [now], o que mantém a lógica testável em JVM puro.
 */
class ActivationManager(
    private val panel: PanelSource,
    private val selector: ServerSelector,
    private val store: SessionStore,
    private val deviceId: String,
    private val deviceName: String,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /** Ativação do zero a partir do código digitado no app. */
    suspend fun activate(code: String): ActivationOutcome {
        // Strips separators and case, so "ab-12 c" becomes "AB12C" before the length check and the
        // panel call.
        val clean = code.uppercase().filter { it.isLetterOrDigit() }
        // Fewer than 4 characters is rejected locally with status "invalid" and no support
        // contact; the panel is never called.
        if (clean.length < 4) return ActivationOutcome.Denied(status = "invalid", supportWhatsapp = "")

        return when (val r = panel.activate(clean, deviceId, deviceName)) {
            is PanelResult.Unreachable -> ActivationOutcome.Offline
            is PanelResult.Denied -> ActivationOutcome.Denied(r.status, r.supportWhatsapp)
            is PanelResult.Ok -> {
                // A null result means no listed base accepted the credentials, so nothing is saved
                // and activation ends as NoServer.
                val server = selector.select(
                    r.data.servers.map { it.url },
                    r.data.username,
                    r.data.password,
                ) ?: return ActivationOutcome.NoServer(r.data.supportWhatsapp)

                // Saving only after a server is chosen keeps an unusable session out of the store;
                // validatedAtMs starts the offline grace clock.
                val session = Session(data = r.data, server = server, validatedAtMs = now())
                store.save(session)
                ActivationOutcome.Success(session)
            }
        }
    }

    /** Inicialização do app: retoma a sessão ou pede ativação. */
    suspend fun resume(): StartupOutcome {
        val saved = store.load() ?: return StartupOutcome.NeedsActivation

        return when (val r = panel.check(saved.data.code, deviceId)) {
            is PanelResult.Unreachable -> withinGrace(saved)
            is PanelResult.Denied ->
                if (r.status in FATAL) {
                    // Clearing makes the next resume return NeedsActivation instead of retrying a
                    // dead code.
                    store.clear()
                    StartupOutcome.Denied(r.status, r.supportWhatsapp)
                } else {
                    // Status não fatal não barra o acesso; vale a tolerância offline.
                    withinGrace(saved)
                }
            is PanelResult.Ok -> {
                // Re-selecionar aproveita a lista de bases que acabou de chegar, preferindo a atual.
                val server = selector.select(
                    r.data.servers.map { it.url },
                    r.data.username,
                    r.data.password,
                    preferred = saved.server,
                ) ?: saved.server
                // A successful check resets validatedAtMs, restarting the full grace window.
                val refreshed = Session(data = r.data, server = server, validatedAtMs = now())
                store.save(refreshed)
                StartupOutcome.Ready(refreshed)
            }
        }
    }

    /**
     * Server morreu em runtime: tenta outra base sem deslogar.
     * @return a sessão rebaseada, ou null se a atual ainda responde ou não houver candidata viva.
     */
    suspend fun failover(session: Session): Session? {
        // A atual ainda responde?
        if (selector.select(listOf(session.server), session.data.username, session.data.password) != null) {
            // Null also covers "no live candidate", so callers cannot tell the two cases apart.
            return null
        }
        // The current base just failed, so it is excluded from the candidates.
        val rest = session.data.servers.map { it.url }.filter { it != session.server }
        val next = selector.select(rest, session.data.username, session.data.password) ?: return null
        return session.copy(server = next).also { store.save(it) }
    }

    /** Saída explícita — apaga o acesso salvo. */
    fun logout() = store.clear()

    /**
     * The bound is inclusive: validated at 0 and checked at 259,200,000 ms (72h) still returns
     * degraded Ready.
     */
    private fun withinGrace(saved: Session): StartupOutcome =
        if (now() - saved.validatedAtMs <= OFFLINE_GRACE_MS) {
            StartupOutcome.Ready(saved, offline = true)
        } else {
            StartupOutcome.Offline
        }

    companion object {
        /** 72h de tolerância com painel fora. */
        const val OFFLINE_GRACE_MS = 72L * 60 * 60 * 1000

        /** Bloqueios definitivos do painel — o app não deve seguir usando. */
        private val FATAL = setOf("invalid", "expired", "blocked", "device_unknown")
    }
}
