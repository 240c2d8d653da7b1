package com.lordenor.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lordenor.app.data.session.Session

object ComposableSingletonsAppRootKt {
  /**
   * Ignores both the session and the view model and always shows Splash.
   */
  internal val `lambda$1796650343`: @Composable (Session, AppViewModel) -> Unit = { _, _ -> Splash() }

  internal val `lambda$_1048118719`: @Composable RowScope.() -> Unit = { Text(text = "Tentar de novo") }
}
