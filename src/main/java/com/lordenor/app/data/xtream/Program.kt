package com.lordenor.app.data.xtream

import kotlin.ranges.coerceIn

/** Un programa EPG (timestamps en epoch seconds). */
data class Program(
    val title: String,
    val startEpochSec: Long,
    val endEpochSec: Long,
) {
    /** Progreso 0..1 dentro del programa según [nowSec]. */
    fun progress(nowSec: Long): Float {
        // An empty or inverted span returns 0, avoiding division by zero.
        if (endEpochSec <= startEpochSec) return 0f
        // For example, 100..200 at 150 gives 0.5; values outside are clamped.
        return ((nowSec - startEpochSec).toFloat() / (endEpochSec - startEpochSec).toFloat())
            .coerceIn(0f, 1f)
    }
}
