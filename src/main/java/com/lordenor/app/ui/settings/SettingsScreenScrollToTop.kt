/*
 * Animates a scroll state back to offset zero, suspending until finished.
 */
package com.lordenor.app.ui.settings

import androidx.compose.foundation.ScrollState

suspend fun scrollToTop(scroll: ScrollState) {
    scroll.animateScrollTo(0)
}
