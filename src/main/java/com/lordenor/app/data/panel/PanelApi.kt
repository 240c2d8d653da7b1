/*
 * Sends activation and check requests to the panel as JSON POSTs and turns each reply into a
 * PanelResult. Both requests go through call, which maps the reply to one of three outcomes:
 * Unreachable, Denied or Ok with the decoded ActivationData. info fetches public version data with
 * a GET and reports any failure as null.
 */
package com.lordenor.app.data.panel

import com.lordenor.app.data.appJson
import com.lordenor.app.data.http.HttpTransport
import com.lordenor.app.update.RemoteVersion
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Cliente REST do painel. */
class PanelApi(
    baseUrl: String,
    private val http: HttpTransport,
    private val crypto: PayloadCrypto
) : PanelSource {

    /**
     * Trailing slashes are trimmed and exactly one is added back, so a base ending in "/" or "//"
     * still joins cleanly with paths such as "api/check.php".
     */
    private val base = baseUrl.trimEnd('/') + "/"

    override suspend fun activate(code: String, deviceId: String, deviceName: String): PanelResult =
        call("api/activate.php", buildJsonObject {
            put("code", code)
            put("device_id", deviceId)
            put("device_name", deviceName)
        })

    override suspend fun check(code: String, deviceId: String): PanelResult =
        call("api/check.php", buildJsonObject {
            put("code", code)
            put("device_id", deviceId)
        })

    /** Info pública do app — null se indisponível (sem rede, status diferente de 200, JSON ruim). */
    override suspend fun info(): RemoteVersion? {
        val res = try {
            http.get(base + "api/info.php")
        } catch (_: IOException) {
            return null
        }
        if (res.code != 200) return null
        // A non-200 code and a body that fails to decode both give null, so callers cannot tell
        // the two apart.
        val info = runCatching { appJson.decodeFromString<PanelInfo>(res.body) }.getOrNull() ?: return null
        return RemoteVersion(info.appVersionCode, info.appVersion, info.apkUrl)
    }

    private suspend fun call(path: String, body: JsonObject): PanelResult {
        val res = try {
            http.postJson(base + path, body.toString())
        } catch (e: IOException) {
            return PanelResult.Unreachable(e.message ?: "rede")
        }
        // A body that does not decode as an envelope counts as Unreachable and carries the HTTP
        // code, not Denied.
        val env = runCatching { appJson.decodeFromString<PanelEnvelope>(res.body) }.getOrNull()
            ?: return PanelResult.Unreachable("HTTP ${res.code}")

        if (env.status != "ok")
            // An empty status is reported as "unknown", and the envelope's supportWhatsapp is
            // passed through on every Denied result.
            return PanelResult.Denied(status = env.status.ifEmpty { "unknown" }, supportWhatsapp = env.supportWhatsapp)

        // A missing payload, or one that crypto.decrypt returns null for, gives Denied
        // "bad_payload", as does plaintext that fails to decode as ActivationData.
        val plain = env.payload?.let(crypto::decrypt)
            ?: return PanelResult.Denied(status = "bad_payload", supportWhatsapp = env.supportWhatsapp)
        val data = runCatching { appJson.decodeFromString<ActivationData>(plain) }.getOrNull()
            ?: return PanelResult.Denied(status = "bad_payload", supportWhatsapp = env.supportWhatsapp)
        return PanelResult.Ok(data)
    }
}
