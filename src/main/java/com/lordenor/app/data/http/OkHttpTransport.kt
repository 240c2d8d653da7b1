/*
 * Implements the transport on a caller-supplied OkHttpClient and runs each blocking call on the IO
 * dispatcher. get and postJson build their request through execute. execute turns a malformed URL
 * into an IOException, logs a network failure with its host and rethrows it, and returns the
 * status and body even for non-2xx codes. download instead rejects non-success codes and writes to
 * a temporary file before renaming it onto the target.
 */
package com.lordenor.app.data.http

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** OkHttp-backed transport. */
class OkHttpTransport(private val client: OkHttpClient) : HttpTransport {

    override suspend fun get(url: String): HttpResponse = execute { it.url(url).get() }

    override suspend fun postJson(url: String, json: String): HttpResponse =
        execute { it.url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())) }

    /** Streams the response into [target], writing via a temp file then renaming it. */
    override suspend fun download(url: String, target: File) = withContext<Unit>(Dispatchers.IO) {
        // The temp file sits next to the target, so data.zip is written as data.zip.tmp in the
        // same folder.
        val part = File(target.parentFile, target.name + ".tmp")
        val request = try { Request.Builder().url(url).get().build() }
        catch (e: IllegalArgumentException) { throw IOException("URL inválida", e) }
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // The error above leaves the temp file unwritten, and the finally block below
                // still deletes it.
                part.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            }
            if (!part.renameTo(target)) throw IOException("não foi possível salvar o arquivo")
        } finally {
            // This always runs. After a successful rename no .tmp file remains, so this only
            // removes a partly written file.
            part.delete()
        }
    }

    private suspend fun execute(configure: (Request.Builder) -> Request.Builder): HttpResponse =
        withContext(Dispatchers.IO) {
            val request = try { configure(Request.Builder()).build() }
            catch (e: IllegalArgumentException) { throw IOException("URL inválida", e) }
            try {
                // The body is read fully into memory before use closes the response.
                client.newCall(request).execute().use { HttpResponse(it.code, it.body!!.string()) }
            } catch (e: IOException) {
                Log.w(TAG, "falha de rede em ${request.url.host}: ${e.javaClass.simpleName}: ${e.message}")
                throw e
            }
        }

    companion object {
        private const val TAG = "TDP-HTTP"

        /**
         * Builds a client with 8-second connect and 20-second read timeouts that follows
         * redirects.
         */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
    }
}
