package com.lordenor.app.ui.player

import androidx.compose.runtime.Immutable

/** Current-program line: title, time range and progress. */
@Immutable
data class ProgramLine(val title: String, val timeRange: String, val progress: Float)
