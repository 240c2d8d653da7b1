package com.lordenor.app.ui.home

import android.content.Context
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reúne as artes da Home (capas de filmes e séries, logos de canais e o
 * canal de prévia) a partir das *categorias* do perfil e guarda o resultado
 * nas preferências.
 *
 * Varre até [CATEGORY_TRIES] categorias e só cai no `*_streams(null)` se
 * nenhuma delas render capa. Categoria que falha conta a vez e não derruba
 * as demais.
 */
class HomeArtworkRepository(
    context: Context,
    private val xtream: XtreamSource,
) {

    private val prefs = context.getSharedPreferences("aparencia", Context.MODE_PRIVATE)

    private val _art = MutableStateFlow(
        HomeArt(
            movies = read(K_MOVIES),
            series = read(K_SERIES),
            live = read(K_LIVE),
            previewChannel = prefs.getString(K_PREVIEW, null),
        )
    )
    val art: StateFlow<HomeArt> = _art.asStateFlow()

    /**
     * With SupervisorJob, one failed load does not cancel the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var loadedFor: String? = null

    fun ensureLoaded(creds: XtreamCredentials) {
        val account = creds.toString()
        // loadedFor is set before launching, so repeat calls for the same account return at once
        // while loading or after success.
        if (loadedFor == account) return
        loadedFor = account

        scope.launch {
            val movies = attempt {
                val categories = xtream.vodCategories(creds).map { it.id }
                firstWithPosters(categories) {
                    xtream.vodStreams(creds, it).map { s -> s.added to s.poster }
                } ?: pickPosters(
                    xtream.vodStreams(creds, null).map { it.added to it.poster }
                )
            }
            val series = attempt {
                val categories = xtream.seriesCategories(creds).map { it.id }
                firstWithPosters(categories) {
                    xtream.series(creds, it).map { s -> s.added to s.poster }
                } ?: pickPosters(
                    xtream.series(creds, null).map { it.added to it.poster }
                )
            }
            val preview = attempt {
                val categories = xtream.liveCategories(creds)
                val cat = categories.firstOrNull { MOVIE_CHANNELS.containsMatchIn(it.name) }
                    ?: categories.firstOrNull()
                    ?: return@attempt null

                // Prefere um canal com cara de filme; se não houver, fica com qualquer um.
                val streams = xtream.liveStreams(creds, cat.id)
                    streams.firstOrNull { MOVIE_CHANNELS.containsMatchIn(it.name) }?.streamId
                    ?: xtream.liveStreams(creds, cat.id).firstOrNull()?.streamId
            }
            val live = attempt {
                val icons = mutableListOf<String>()
                for (id in xtream.liveCategories(creds).map { it.id }.take(CATEGORY_TRIES)) {
                    // Each category is wrapped separately, so one failure only drops its own
                    // icons. The outer attempt returns null only if listing the categories fails.
                    icons += attempt { xtream.liveStreams(creds, id).map { it.icon } }.orEmpty()
                }
                // Icons keep category order rather than date order; at most LIVE_MAX distinct http
                // ones survive.
                icons.filter { it.startsWith("http") }.distinct().take(LIVE_MAX)
            }

            // Each field that came back null keeps its current value instead of being cleared.
            val fresh = HomeArt(
                movies = movies ?: _art.value.movies,
                series = series ?: _art.value.series,
                live = live ?: _art.value.live,
                previewChannel = preview ?: _art.value.previewChannel,
            )
            // Tudo falhou: não persiste e deixa tentar de novo na próxima chamada.
            if (movies == null && series == null && live == null) {
                // A preview alone does not count as success, since previewChannel is not checked.
                loadedFor = null
                return@launch
            }
            _art.value = fresh
            prefs.edit()
                .putString(K_MOVIES, fresh.movies.joinToString(SEP))
                .putString(K_SERIES, fresh.series.joinToString(SEP))
                .putString(K_LIVE, fresh.live.joinToString(SEP))
                .putString(K_PREVIEW, fresh.previewChannel)
                .apply()
        }
    }

    /**
     * Lê até [CATEGORY_TRIES] categorias em ordem até juntar [POSTERS_MAX]
     * posters válidos; devolve null se nenhum servir.
     */
    private suspend fun firstWithPosters(
        categoryIds: List<String>,
        load: suspend (String) -> List<Pair<Long, String>>,
    ): List<String>? {
        val pool = mutableListOf<Pair<Long, String>>()
        for (category in categoryIds.take(CATEGORY_TRIES)) {
            // A failing category adds nothing but still uses up one of the CATEGORY_TRIES slots.
            pool += attempt { load(category) }.orEmpty()
            // Worked example: the first category gives 6 usable posters and the second 5, so 11
            // pass the check and the loop stops. pickPosters re-sorts the whole pool by date and
            // trims it to 10.
            if (pickPosters(pool).size >= POSTERS_MAX) break
        }
        return pickPosters(pool).takeIf { it.isNotEmpty() }
    }

    private suspend fun <T> attempt(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /**
     * A missing key gives an empty list, and blank segments are dropped.
     */
    private fun read(key: String): List<String> =
        prefs.getString(key, null)?.split(SEP)?.filter { it.isNotBlank() }.orEmpty()

    companion object {
        private const val K_MOVIES = "capas_filmes"
        private const val K_SERIES = "capas_series"
        private const val K_LIVE = "logos_canais"
        private const val K_PREVIEW = "canal_previa"
        // Lists are saved joined by this separator, and read() splits on it.
        private const val SEP = "\n"
        const val LIVE_MAX = 12

        /** Máximo de capas por grade. */
        const val POSTERS_MAX = 10

        /** Categorias consultadas antes de desistir de juntar capas. */
        private const val CATEGORY_TRIES = 3

        // The match is unanchored, so any name containing one of these words counts.
        private val MOVIE_CHANNELS = Regex(
            "filme|cine|telecine|hbo|megapix|paramount|star|tnt|space|warner|max",
            RegexOption.IGNORE_CASE,
        )

        /**
         * Mais recentes primeiro, sem repetir e só endereços http, até
         * [POSTERS_MAX] capas.
         */
        fun pickPosters(items: List<Pair<Long, String>>): List<String> = items
            .filter { it.second.startsWith("http") }
            .sortedByDescending { it.first }
            .map { it.second }
            .distinct()
            .take(POSTERS_MAX)
    }
}
