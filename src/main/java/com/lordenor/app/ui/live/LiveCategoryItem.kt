/*
 * Renders one category row of a lazy live-TV category list, looking up the category by its list
 * index. The row's colours mark it as selected when its id matches the state's selected category.
 * Clicking the row clears the search and then selects that category, both through the callbacks
 * the owner passes in.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lordenor.app.core.brand.AppColors
import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.ui.focusHighlight

private class LiveCategoryItem(
    private val items: List<LiveCategory>,
    private val state: LiveUiState,
    private val colors: AppColors,
    private val onSearch: (String) -> Unit,
    private val onSelectCategory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the items list, or the lookup throws.
        val c = items[index]
        // Only a category whose id equals the selected id gets the primary background and
        // onPrimary text colours.
        val sel = c.id == state.selectedCategoryId
        // Padding comes last in the modifier chain, so the rounded background and click area take
        // in the padding. The click lambda is remembered per callbacks and category, so
        // recomposition reuses it until one of them changes.
        Text(
            text = c.name,
            modifier = Modifier
                .fillMaxWidth()
                .focusHighlight(RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background(if (sel) colors.primary else colors.surface)
                .clickable(
                    onClick = remember(onSearch, onSelectCategory, c) {
                        {
                            // Selecting a category clears the current search first
                            onSearch("")
                            onSelectCategory(c.id)
                        }
                    },
                )
                .padding(10.dp),
            color = if (sel) colors.onPrimary else colors.text,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
