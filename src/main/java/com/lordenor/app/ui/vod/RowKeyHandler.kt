package com.lordenor.app.ui.vod

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/*
 * Key handler for row [ri]: on key down, Down moves to the next row and Up to
 * the previous one; every other key is left unhandled.
 */
internal class RowKeyHandler(
    private val ri: Int,
    private val state: CatalogUiState,
    private val boxScope: BoxScope,
    private val scope: CoroutineScope,
    private val rowFocus: List<FocusRequester>,
    private val rowJobState: MutableState<Job?>,
    private val listState: LazyListState,
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown counts, so the matching KeyUp returns false. Up and Down return goRow's result.
     * ri - 1 is -1 on the first row and ri + 1 can pass the last row; both go to goRow unchecked.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean =
        if (keyEvent.type != KeyEventType.KeyDown) false
        else if (keyEvent.key == Key.DirectionDown) goRow(state, boxScope, scope, rowFocus, rowJobState, listState, ri + 1)
        else if (keyEvent.key == Key.DirectionUp) goRow(state, boxScope, scope, rowFocus, rowJobState, listState, ri - 1)
        else false
}
