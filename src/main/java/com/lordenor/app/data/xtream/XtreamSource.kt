/*
 * Declares the suspend operations used against an Xtream Codes account: authentication, then
 * categories, listings and details for live, VOD and series, plus a short EPG per stream. Every
 * call takes the credentials, so one source serves any account.
 */
package com.lordenor.app.data.xtream

/** Xtream Codes calls the app makes; [XtreamApi] serves them over HTTP. */
interface XtreamSource {
    suspend fun authenticate(c: XtreamCredentials): Boolean
    suspend fun liveCategories(c: XtreamCredentials): List<LiveCategory>
    suspend fun liveStreams(c: XtreamCredentials, categoryId: String?): List<LiveStream>
    suspend fun shortEpg(c: XtreamCredentials, streamId: String, limit: Int): List<Program>
    /**
     * VOD and series categories reuse the LiveCategory type.
     */
    suspend fun vodCategories(c: XtreamCredentials): List<LiveCategory>
    suspend fun vodStreams(c: XtreamCredentials, categoryId: String?): List<VodItem>
    suspend fun vodInfo(c: XtreamCredentials, id: String): VodDetails
    suspend fun seriesCategories(c: XtreamCredentials): List<LiveCategory>
    suspend fun series(c: XtreamCredentials, categoryId: String?): List<SeriesItem>
    suspend fun seriesInfo(c: XtreamCredentials, id: String): SeriesDetails
}
