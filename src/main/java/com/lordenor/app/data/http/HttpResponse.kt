/*
 * Holds an HTTP status code and the whole response body as text.
 */
package com.lordenor.app.data.http

data class HttpResponse(val code: Int, val body: String)
