/*
 * Defines suspending HTTP calls: GET and JSON POST return a response, and download writes to a
 * file.
 */
package com.lordenor.app.data.http

import java.io.File

interface HttpTransport {
    suspend fun get(url: String): HttpResponse
    suspend fun postJson(url: String, json: String): HttpResponse
    suspend fun download(url: String, target: File)
}
