/*
 * Detail screen state that starts loading, with no details, error or resume progress yet.
 */
package com.lordenor.app.ui.vod

import com.lordenor.app.data.progress.Progress
import com.lordenor.app.data.xtream.VodDetails

data class MovieDetailState(
    val loading: Boolean = true,
    val details: VodDetails? = null,
    val error: String? = null,
    val resume: Progress? = null,
)
