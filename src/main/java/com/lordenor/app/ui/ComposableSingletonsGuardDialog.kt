package com.lordenor.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsGuardDialogKt {
  /**
   * Takes no parameters and holds no state, so this one instance is reused wherever it is
   * referenced.
   */
  internal val `lambda$1189701438`: @Composable RowScope.() -> Unit = {
    Text(text = "Continuar assistindo", fontSize = 18.sp, fontWeight = FontWeight.Bold)
  }
}
