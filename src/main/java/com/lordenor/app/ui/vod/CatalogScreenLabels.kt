/*
 * Supplies reusable composable label content; retryLabel takes a RowScope receiver, so it fits
 * row-based slots such as a button's content.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CatalogScreenLabels {

  // Label of the retry button
  val retryLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = "Tentar de novo",
      )
  }
}
