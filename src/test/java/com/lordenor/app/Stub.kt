package com.lordenor.app

import com.lordenor.app.data.panel.ActivationData
import com.lordenor.app.data.panel.PanelMessages
import com.lordenor.app.data.panel.ServerInfo
import com.lordenor.app.data.session.Session
import java.io.Closeable
import java.net.ServerSocket

/** Runs one stand-in of stubs/ (python3) on [port] for a test, and stops it on close. */
class Stub(script: String, val port: Int = freePort(), vararg args: String) : Closeable {
    val url = "http://127.0.0.1:$port/"
    private val process = ProcessBuilder("python3", "stubs/$script", "--port", "$port", *args)
        .redirectErrorStream(true).start()

    init {
        val out = process.inputStream.bufferedReader()
        check(out.readLine()?.contains("listening") == true) { "stubs/$script did not start" }
        Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** The port AppContainer's panel_url setting names. */
        const val PANEL_PORT = 8790

        fun freePort() = ServerSocket(0).use { it.localPort }

        /** The session a successful activation would hand over, pointing at [xtreamUrl]. */
        fun session(xtreamUrl: String, validatedAtMs: Long = System.currentTimeMillis()) = Session(
            ActivationData(
                code = "DEMO2468", customerName = "MARIA SILVA", expiresAt = "2027-12-31",
                username = "demo", password = "demo123", servers = listOf(ServerInfo("Principal", xtreamUrl)),
                messages = PanelMessages(welcome = "Bom te ver por aqui!", notice = "Manutenção domingo às 3h."),
                supportWhatsapp = "5511987654321",
            ),
            server = xtreamUrl, validatedAtMs = validatedAtMs,
        )
    }
}
