package com.lordenor.app.ui.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * One shared object holds the lambda, so every caller reuses one instance.
 */
object LiveTvScreenLabels {
    // Label content of the retry button on the live TV screen
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Tentar de novo")
    }
}
