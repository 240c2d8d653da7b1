package com.lordenor.app.ui.vod

/**
 * Class backing for [Poster]'s `onFocus` callback: reports focus on one [item].
 */
internal class FocusItemAction(
    private val onFocus: (CatalogItem) -> Unit,
    private val item: CatalogItem,
) : () -> Unit {
    /**
     * Captures item so Poster gets a no-argument focus callback.
     */
    override fun invoke() = onFocus(item)
}
