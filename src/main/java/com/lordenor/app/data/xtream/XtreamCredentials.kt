package com.lordenor.app.data.xtream

import java.net.URLEncoder

/** One account on one Xtream Codes server; builds the API and stream URLs. */
data class XtreamCredentials(val server: String, val username: String, val password: String) {

    private val base get() = server.trimEnd('/')

    /** `player_api.php` with the account; no action is the authentication call. */
    fun apiUrl(action: String? = null, vararg params: Pair<String, String>): String =
        (listOf("username" to username, "password" to password) +
            listOfNotNull(action?.let { "action" to it }) + params)
            .joinToString("&", "$base/player_api.php?") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }

    /** Live stream candidates, in the order they are tried. */
    fun liveUrls(streamId: String): List<String> =
        listOf("$base/live/$username/$password/$streamId.ts", "$base/$username/$password/$streamId")

    /** Movie or episode candidates, in the order they are tried. */
    fun vodUrls(kind: VodKind, id: String, ext: String): List<String> {
        val path = if (kind == VodKind.MOVIE) "movie" else "series"
        return listOf("$base/$path/$username/$password/$id.$ext", "$base/$path/$username/$password/$id.mp4").distinct()
    }
}
