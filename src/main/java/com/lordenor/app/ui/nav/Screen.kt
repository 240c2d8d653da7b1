/*
 * Lists the app's destinations as a sealed set, so a when over Screen can be exhaustive. Detail
 * and playback screens carry the item or request they display.
 */
package com.lordenor.app.ui.nav

import com.lordenor.app.data.xtream.SeriesItem
import com.lordenor.app.data.xtream.VodItem

/** Root destinations. */
sealed interface Screen {
    data object Welcome : Screen
    data class Profiles(val fromHome: Boolean) : Screen
    data object Home : Screen
    data object Live : Screen
    data object Movies : Screen
    data class MovieDetail(val item: VodItem) : Screen
    data class PlayVod(val request: VodPlayRequest) : Screen
    data object Series : Screen
    data class SeriesDetail(val item: SeriesItem) : Screen
    data object Settings : Screen
}
