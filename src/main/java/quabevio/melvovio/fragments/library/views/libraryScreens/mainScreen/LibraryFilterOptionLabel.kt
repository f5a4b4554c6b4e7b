/*
 * Composable content for one library filter option. It shows the filter's name, or a string
 * resource instead of the title for the all-books filter type. When filterListCount has an entry
 * for the filter's objectId, it also shows that count after a spacer. Both texts switch to the
 * highlight color when this filter is the current one.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.themes.QuabeVioTheme

class LibraryFilterOptionLabel(
    private val filter: LibraryFilter,
    private val curFilter: LibraryFilter,
    private val filterListCount: Map<Long, Int>
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Selection is decided by comparing titles, not objectIds, so any filter whose title
        // equals the current filter's title is drawn highlighted.
        Text(
            text = if (filter.filterType == LibraryFilterType.FilterTypeAllBooks) stringResource(R.string.all) else filter.title,
            color = if (curFilter.title == filter.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otBlackOrWhiteDE,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        // The count is shown only when the map has a key for this objectId. A filter with no entry
        // shows just its label, with no spacer.
        if(filterListCount.containsKey(filter.objectId)){
            // The spacer keeps at least 20dp between the label and the count.
            Spacer(modifier = Modifier.defaultMinSize(minWidth = 20.dp))
            // fillMaxWidth with TextAlign.Right pushes the number to the far edge of whatever
            // width the parent gives it.
            Text(
                text = filterListCount[filter.objectId].toString(),
                Modifier.fillMaxWidth(),
                color = if (curFilter.title == filter.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otGrayOrWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Right
            )
        }
    }
}
