/*
 * Renders one category rail of the VOD catalog: a bold title above a LazyRow of posters for the
 * row at the given index, with sizes and spacing chosen by narrow. Key handling goes to
 * RowKeyHandler, which gets the shared row FocusRequesters, the list state, the coroutine scope
 * and the job holder. The poster content comes from RowItems, which also receives firstItem.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.AppColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * One category rail: title + horizontal poster row.
 */
class CatalogRowItem(
    private val items: List<CatalogRow>,
    private val colors: AppColors,
    private val narrow: Boolean,
    private val rowFocus: List<FocusRequester>,
    private val state: CatalogUiState,
    private val boxScope: BoxScope,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val onFocus: (CatalogItem) -> Unit,
    private val onOpen: (CatalogItem) -> Unit,
    private val rowJobDelegate: MutableState<Job?>,
    private val firstItem: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The same index also selects rowFocus[index] below, so rowFocus needs at least as many
        // entries as items.
        val row = items[index]
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // When narrow, the title is 17 sp with a 16 dp start inset; otherwise it is 21 sp with
            // a 32 dp inset. Each inset equals the LazyRow's horizontal content padding, so the
            // title lines up with the first poster.
            Text(row.title, color = colors.text, fontSize = (if (narrow) 17 else 21).sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = if (narrow) 16.dp else 32.dp, top = 6.dp))
            // Remembered per rail index and its inputs, so each rail keeps one handler across
            // recompositions; rowJobDelegate is passed in as a holder shared by all rails.
            val keyAction = remember(state, boxScope, rowFocus, coroutineScope, listState, index) {
                RowKeyHandler(index, state, boxScope, coroutineScope, rowFocus, rowJobDelegate, listState)
            }
            // Poster row of this rail
            val rowContent = remember(row, onFocus, onOpen, narrow, index) {
                // Rebuilt only when the row, either callback, narrow or the index changes.
                RowItems(row, onFocus, onOpen, narrow, index, firstItem)
            }
            // onPreviewKeyEvent gets each key event before the focused poster inside the row does,
            // so the rail's handler can act first.
            LazyRow(
                contentPadding = PaddingValues(horizontal = if (narrow) 16.dp else 32.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(if (narrow) 14.dp else 26.dp),
                modifier = Modifier
                    .focusRequester(rowFocus[index])
                    // Focus returning to the rail goes back to its last focused poster
                    .focusRestorer()
                    .focusGroup()
                    .onPreviewKeyEvent(keyAction),
                content = rowContent,
            )
        }
    }
}
