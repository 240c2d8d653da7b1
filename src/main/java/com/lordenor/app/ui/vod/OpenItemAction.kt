package com.lordenor.app.ui.vod

/**
 * Class backing for [Poster]'s `onOpen` callback: opens one [item].
 */
internal class OpenItemAction(
    private val onOpen: (CatalogItem) -> Unit,
    private val item: CatalogItem,
) : () -> Unit {
    /**
     * Captures item so Poster gets a no-argument open callback.
     */
    override fun invoke() = onOpen(item)
}
