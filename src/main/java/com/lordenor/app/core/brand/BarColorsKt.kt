@file:JvmName("BarColorsKt")

package com.lordenor.app.core.brand

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color

/** Lê a cor atual das barras. */
@Composable
fun barColor(): Color = BarColors.current.collectAsState().value.color
