/*
 * Draws one row of the tablet filter list. The entry at the given index is cast to LibraryFilter
 * and coloured by whether its index matches selectedIndex. It is labelled with its title and with
 * the count stored under its objectId, and a TabletFilterClick is attached for taps. Because
 * selection is read from a MutableState, changing it recomposes the rows. A divider follows every
 * row except the last row of filterList.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

import unnamed.accentColor
import unnamed.mainForegroundColor

class TabletFilterListItemContent(
    private val items: List<Any?>,
    private val selectedIndex: MutableState<Int>,
    private val filterListCount: Map<Any?, Int>,
    private val filterList: List<Any?>,
    private val isEditingFavorites: Boolean,
    private val onFilterChange: (LibraryFilter) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = this.items.get(index) as LibraryFilter
        // A selected row uses the accent background with otWhiteOrBlack text. Other rows use
        // otWhiteOrBlack as the background and the main foreground colour for text.
        val isSelected = index == this.selectedIndex.value
        val backgroundColor = if (isSelected) accentColor(QuabeVioTheme) else QuabeVioTheme.colors.otWhiteOrBlack
        val textColor = if (isSelected) QuabeVioTheme.colors.otWhiteOrBlack else mainForegroundColor(QuabeVioTheme)
        // The all-books filter shows the R.string.all resource in place of its own title.
        val title = if (item.filterType == LibraryFilterType.FilterTypeAllBooks) {
            stringResource(R.string.all)
        } else {
            item.title
        }
        val count = this.filterListCount.get(item.objectId)
        // A filter with no entry in filterListCount shows an empty count string rather than zero.
        val countString = count?.toString() ?: ""
        TabletFilterListItem(title, countString, backgroundColor, textColor, TabletFilterClick(this.isEditingFavorites, this.onFilterChange, item))
        if (index != this.filterList.lastIndex) {
            // For example, with selectedIndex 3, the dividers under rows 3 and 2 are transparent.
            // The divider at the selected row's own index gets the row's background because of the
            // modifier.
            val selectionPlusOneEquals = this.selectedIndex.value - 1 == index
            // No divider directly above or below the selected row
            val dividerColor = if (isSelected || selectionPlusOneEquals) MelvoVioCustomColors.OT_TRANSPARENT else QuabeVioTheme.colors.otDrawerDivider
            Divider(
                modifier = Modifier.background(backgroundColor).padding(start = 16.dp).fillMaxWidth(),
                color = dividerColor
            )
        }
    }

}
