/*
 * Fetches Xtream Codes data (login check, live channels, short EPG, movies and series) through an
 * injected HTTP transport and turns the responses into app models. Each public method builds an
 * action URL from the credentials with apiUrl and issues one GET. Most then parse through one of
 * three helpers: getList decodes typed lists, while getArray and getObject return loose JSON trees
 * that are read field by field through XJson. A non-200 status throws IOException everywhere
 * except authenticate, which returns false. The class keeps no state beyond the transport, so
 * calls need no particular order.
 */
package com.lordenor.app.data.xtream

import com.lordenor.app.data.appJson
import com.lordenor.app.data.http.HttpTransport
import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets

/** Xtream Codes sobre HTTP injetável. Sem Android. */
class XtreamApi(private val http: HttpTransport) : XtreamSource {

    /**
     * Reports failure as false rather than throwing: a non-200 status, an unparseable body and any
     * auth value other than exactly "1" all give false.
     */
    override suspend fun authenticate(c: XtreamCredentials): Boolean {
        val r = http.get(c.apiUrl())
        // The && short-circuits, so the body is decoded only when the status is 200.
        return r.code == 200 && try {
            appJson.decodeFromString<XtreamAuth>(r.body).userInfo.auth == "1"
        } catch (_: Throwable) {
            false
        }
    }

    override suspend fun liveCategories(c: XtreamCredentials): List<LiveCategory> =
        getList(c.apiUrl("get_live_categories"), LiveCategory.serializer())

    override suspend fun liveStreams(c: XtreamCredentials, categoryId: String?): List<LiveStream> =
        getList(
            if (categoryId == null) c.apiUrl("get_live_streams") else c.apiUrl("get_live_streams", "category_id" to categoryId),
            LiveStream.serializer(),
        )

    /**
     * A non-200 status throws, but a malformed body falls back to a default ShortEpg, so the
     * caller gets whatever listings that default holds instead of an error.
     */
    override suspend fun shortEpg(c: XtreamCredentials, streamId: String, limit: Int): List<Program> {
        val r = http.get(c.apiUrl("get_short_epg", "stream_id" to streamId, "limit" to limit.toString()))
        if (r.code != 200) throw IOException("HTTP ${r.code}")
        val parsed = try {
            appJson.decodeFromString<ShortEpg>(r.body)
        } catch (_: Throwable) {
            ShortEpg()
        }
        // Each title goes through decodeTitle, and start or stop strings that are not integers
        // become 0. For example, start "1700000000" stays as that number, while "" becomes 0.
        return parsed.listings.map { p ->
            Program(
                title = decodeTitle(p.title),
                startEpochSec = p.start.toLongOrNull() ?: 0L,
                endEpochSec = p.stop.toLongOrNull() ?: 0L,
            )
        }
    }

    // ---- VOD ----
    override suspend fun vodCategories(c: XtreamCredentials): List<LiveCategory> =
        getList(c.apiUrl("get_vod_categories"), LiveCategory.serializer())

    override suspend fun vodStreams(c: XtreamCredentials, categoryId: String?): List<VodItem> {
        // Elements that are not objects, or whose stream_id reads as empty, are dropped. An empty
        // container extension defaults to "mp4", and a non-numeric added value becomes 0.
        val arr = getArray(listUrl(c, "get_vod_streams", categoryId))
        return arr.mapNotNull { el ->
            val o = XJson.obj(el) ?: return@mapNotNull null
            val id = XJson.str(o, "stream_id")
            if (id.isEmpty()) return@mapNotNull null
            VodItem(
                id = id,
                name = XJson.str(o, "name"),
                poster = XJson.image(o, "stream_icon", "cover"),
                rating = XJson.rating(o),
                categoryId = XJson.str(o, "category_id"),
                ext = XJson.str(o, "container_extension").ifEmpty { "mp4" },
                added = XJson.str(o, "added").toLongOrNull() ?: 0L,
            )
        }
    }

    override suspend fun vodInfo(c: XtreamCredentials, id: String): VodDetails {
        // Unlike the list endpoints, this throws IOException when the body is not a JSON object.
        val root = getObject(c.apiUrl("get_vod_info", "vod_id" to id))
        val info = XJson.obj(root["info"])
        val movie = XJson.obj(root["movie_data"])
        return VodDetails(
            plot = XJson.str(info, "plot", "description"),
            genre = XJson.str(info, "genre"),
            durationSecs = XJson.duration(info),
            year = XJson.year(info),
            rating = XJson.rating(info),
            backdrop = XJson.image(info, "backdrop_path", "cover_big", "movie_image"),
            trailer = XJson.str(info, "youtube_trailer"),
            ext = XJson.str(movie, "container_extension").ifEmpty { "mp4" },
            director = XJson.str(info, "director"),
            cast = XJson.str(info, "cast", "actors"),
            country = XJson.str(info, "country"),
            releaseDate = XJson.str(info, "releasedate", "release_date"),
        )
    }

    // ---- Séries ----
    override suspend fun seriesCategories(c: XtreamCredentials): List<LiveCategory> =
        getList(c.apiUrl("get_series_categories"), LiveCategory.serializer())

    override suspend fun series(c: XtreamCredentials, categoryId: String?): List<SeriesItem> {
        // Items are filtered the same way as in vodStreams, keyed on series_id. The added
        // timestamp is read from last_modified or added.
        val arr = getArray(listUrl(c, "get_series", categoryId))
        return arr.mapNotNull { el ->
            val o = XJson.obj(el) ?: return@mapNotNull null
            val id = XJson.str(o, "series_id")
            if (id.isEmpty()) return@mapNotNull null
            SeriesItem(
                id = id,
                name = XJson.str(o, "name"),
                poster = XJson.image(o, "cover", "stream_icon"),
                rating = XJson.rating(o),
                categoryId = XJson.str(o, "category_id"),
                plot = XJson.str(o, "plot"),
                added = XJson.str(o, "last_modified", "added").toLongOrNull() ?: 0L,
            )
        }
    }

    override suspend fun seriesInfo(c: XtreamCredentials, id: String): SeriesDetails {
        val root = getObject(c.apiUrl("get_series_info", "series_id" to id))
        val info = XJson.obj(root["info"])
        val episodesObj = XJson.obj(root["episodes"])
        // The episodes object maps season keys to arrays. A value that is not an array counts as
        // having no episodes, and a missing episodes object yields no seasons.
        val all = (episodesObj?.entries ?: emptySet()).flatMap { (seasonKey, value) ->
            ((value as? JsonArray) ?: JsonArray(emptyList())).mapNotNull { el ->
                val o = XJson.obj(el) ?: return@mapNotNull null
                val eid = XJson.str(o, "id")
                if (eid.isEmpty()) return@mapNotNull null
                val eInfo = XJson.obj(o["info"])
                Episode(
                    id = eid,
                    season = XJson.int(o, "season").takeIf { it > 0 } ?: seasonKey.toIntOrNull() ?: 1,
                    number = XJson.int(o, "episode_num"),
                    title = XJson.str(o, "title"),
                    ext = XJson.str(o, "container_extension").ifEmpty { "mp4" },
                    durationSecs = XJson.duration(eInfo),
                    plot = XJson.str(eInfo, "plot"),
                    image = XJson.image(eInfo, "movie_image", "cover_big", "cover"),
                )
            }
        }
        // toSortedMap orders seasons in ascending order, and each season's episodes are sorted by
        // number. For example, episodes from seasons 3 and 1 come out as season 1 first, then
        // season 3.
        val episodes = all.groupBy { it.season }.toSortedMap().mapValues { (_, eps) -> eps.sortedBy { it.number } }
        return SeriesDetails(
            plot = XJson.str(info, "plot"),
            genre = XJson.str(info, "genre"),
            year = XJson.year(info),
            rating = XJson.rating(info),
            backdrop = XJson.image(info, "backdrop_path", "cover"),
            seasons = episodes,
            director = XJson.str(info, "director"),
            cast = XJson.str(info, "cast", "actors"),
        )
    }

    /**
     * When categoryId is null, the category_id parameter is left out entirely rather than sent
     * empty.
     */
    private fun listUrl(c: XtreamCredentials, action: String, categoryId: String?): String =
        if (categoryId == null) c.apiUrl(action) else c.apiUrl(action, "category_id" to categoryId)

    /**
     * A non-200 status throws, while a body that fails to parse or is valid JSON but not an array
     * yields an empty array.
     */
    private suspend fun getArray(url: String): JsonArray {
        val r = http.get(url)
        if (r.code != 200) throw IOException("HTTP ${r.code}")
        return try {
            appJson.parseToJsonElement(r.body) as? JsonArray
        } catch (_: Throwable) {
            null
        } ?: JsonArray(emptyList())
    }

    /**
     * Throws IOException both for a non-200 status and for a body that is not a JSON object, so
     * callers never receive an empty placeholder.
     */
    private suspend fun getObject(url: String): JsonObject {
        val r = http.get(url)
        if (r.code != 200) throw IOException("HTTP ${r.code}")
        return try {
            appJson.parseToJsonElement(r.body) as? JsonObject
        } catch (_: Throwable) {
            null
        } ?: throw IOException("resposta inválida")
    }

    private suspend fun <T> getList(url: String, ser: KSerializer<T>): List<T> {
        val r = http.get(url)
        if (r.code != 200) throw IOException("HTTP ${r.code}")
        // A body that does not start with "[" after leading whitespace (for example "{}" or "")
        // returns an empty list. A body that does start with "[" is decoded without a catch, so
        // decoding errors reach the caller.
        if (!r.body.trimStart().startsWith("[")) return emptyList()
        return appJson.decodeFromString(ListSerializer(ser), r.body)
    }

    // Decodifica o título em base64 quando possível; senão devolve como veio.
    @OptIn(ExperimentalEncodingApi::class)
    private fun decodeTitle(t: String): String =
        try {
            // Decodes with the standard Base64 alphabet and reads the bytes as UTF-8. Any failure,
            // such as invalid Base64 characters, returns the original text unchanged.
            String(Base64.Default.decode(t), Charsets.UTF_8)
        } catch (_: Throwable) {
            t
        }
}
