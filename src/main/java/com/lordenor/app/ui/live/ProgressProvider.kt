/*
 * Wraps a program and a captured second count as a zero-argument progress function.
 */
package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.Program

class ProgressProvider(
    private val now: Program,
    private val nowSec: Long,
) : () -> Float {
    override fun invoke(): Float =
        now.progress(nowSec)
}
