package com.lordenor.app.ui.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounces a stream of values: [submit] is called on every change and only (re)arms a timer.
 * [settled] only changes — and [onSettle] only fires — after a value has rested for [delayMs].
 * Calling [cancel] cancels the pending timer and clears [settled].
 */
class PreviewDebouncer<T>(
    private val scope: CoroutineScope,
    private val delayMs: Long = 700,
    private val onSettle: (T) -> Unit,
) {
    private var job: Job? = null
    private var settled: T? = null

    /** Re-arm the timer for [value]; after `delayMs` of rest, settle it. */
    fun submit(value: T) {
        // Cancel before the comparison, so a return to the settled value also drops a pending
        // timer for a different value.
        job?.cancel()
        if (value == settled) return // already settled on this value; nothing to restart
        job = scope.launch {
            delay(delayMs)
            // Set before the callback, so a submit from onSettle with the same value starts no
            // timer.
            settled = value
            onSettle(value)
        }
    }

    /** Cancel any pending settle and clear [settled]. */
    fun cancel() {
        job?.cancel()
        // Clearing lets the same value settle again after a cancel.
        settled = null
    }
}
