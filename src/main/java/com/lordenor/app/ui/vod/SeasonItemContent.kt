/*
 * Draws one season chip of a lazy list by index, labelled with the season number. The chip is
 * styled by whether that number equals the state's selected season. Clicking it calls the season
 * callback with that number through a remembered SeasonClickAction.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lordenor.app.core.brand.AppColors
import com.lordenor.app.ui.focusHighlight

class SeasonItemContent(
    private val items: List<Int>,
    private val state: SeriesDetailState,
    private val colors: AppColors,
    private val onSeason: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
        i: Int,
    ) {
        val season = items[i]
        // A null selectedSeason equals no season number, so no chip is highlighted until one is
        // chosen.
        val selected = state.selectedSeason == season
        val onClick = remember(onSeason, season) { SeasonClickAction(onSeason, season) }
        Text(
            text = "Temporada $season",
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .focusHighlight(RoundedCornerShape(20.dp))
                .background(if (selected) colors.primary else colors.surface.copy(alpha = 0.85f))
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            color = if (selected) colors.onPrimary else colors.text,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
