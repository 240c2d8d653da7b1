/*
 * Binds a season number to the season callback as a no-argument handler.
 */
package com.lordenor.app.ui.vod

internal class SeasonClickAction(
    private val onSeason: (Int) -> Unit,
    private val n: Int,
) : () -> Unit {
    override fun invoke() {
        onSeason(n)
    }
}
