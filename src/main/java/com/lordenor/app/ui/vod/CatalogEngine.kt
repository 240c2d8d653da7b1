package com.lordenor.app.ui.vod

import com.lordenor.app.data.xtream.LiveCategory
import java.text.Normalizer

private const val ROW_MAX = 30
private const val SPECIAL_MAX = 20
private const val SEARCH_MAX = 60

/** Motor de catálogo puro (sem estado) — montagem de linhas, busca, ordenação
 *  e similares. */
object CatalogEngine {

    /** Comparação de busca tolerante a acento e caixa. */
    private val accents = Regex("\\p{Mn}+")

    /**
     * Lowercasing, then NFD, then stripping combining marks turns "Ação" into "acao", so accents
     * and case never block a match.
     */
    fun normalize(s: String): String {
        val nfd = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD)
        return accents.replace(nfd, "")
    }

    /** Nota como número, tolerando vírgula decimal; null se inválida ou não positiva. */
    fun ratingOf(i: CatalogItem): Double? = i.rating.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }

    /** Monta as linhas do catálogo: seções especiais primeiro, depois categorias
     *  na ordem recebida; linhas vazias são omitidas.
     *  - Continue: ordem do próprio continueIds. */
    fun rows(
        all: List<CatalogItem>,
        categories: List<LiveCategory>,
        favorites: Set<String>,
        continueIds: List<String>,
    ): List<CatalogRow> {
        // If ids repeat, the last item wins here.
        val byId = all.associateBy { it.id }
        val byCat = all.groupBy { it.categoryId }
        val special = listOf(
            CatalogRow("Continuar assistindo", continueIds.mapNotNull { byId[it] }.take(SPECIAL_MAX), "special-continue"),
            CatalogRow("Favoritos", all.filter { it.id in favorites }.take(SPECIAL_MAX), "special-fav"),
            CatalogRow("Adicionados recentemente", all.asSequence().filter { it.added > 0 }.sortedByDescending { it.added }.take(SPECIAL_MAX).toList(), "special-recent"),
            CatalogRow("Mais bem avaliados", all.asSequence().filter { ratingOf(it) != null }.sortedByDescending { ratingOf(it) }.take(SPECIAL_MAX).toList(), "special-rated"),
        )
        // Items whose categoryId matches no category never appear in a category row.
        val cats = categories.map { c -> CatalogRow(c.name, (byCat[c.id].orEmpty()).take(ROW_MAX), "cat-${c.id}") }
        // Empty rows are removed only here, after special and category rows are joined.
        return (special + cats).filter { it.items.isNotEmpty() }
    }

    /** Resultados da busca (nome), na ordem da lista — até 60. */
    fun search(all: List<CatalogItem>, query: String): List<CatalogItem> {
        val q = normalize(query.trim())
        // Trimming happens before normalizing, so a query that is only spaces or a single
        // character returns nothing.
        if (q.length < 2) return emptyList()
        return all.asSequence()
            .filter { normalize(it.name).contains(q) }
            .take(SEARCH_MAX)
            .toList()
    }

    /** Aplica o modo de ordenação atual à lista. */
    fun sort(items: List<CatalogItem>, mode: SortMode): List<CatalogItem> = when (mode) {
        SortMode.RECENT -> items.sortedByDescending { it.added }
        // Items with no valid rating get -1.0 and sink below every real rating; equal keys keep
        // their input order.
        SortMode.RATING -> items.sortedByDescending { ratingOf(it) ?: -1.0 }
        SortMode.AZ -> items.sortedBy { normalize(it.name) }
    }

    /** Outros títulos da mesma categoria (para o painel de detalhe). */
    fun similar(all: List<CatalogItem>, item: CatalogItem, max: Int = 15): List<CatalogItem> =
        all.asSequence().filter { it.categoryId == item.categoryId && it.id != item.id }.take(max).toList()
}
