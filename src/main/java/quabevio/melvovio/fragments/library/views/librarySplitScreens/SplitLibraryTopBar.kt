/*
 * Draws the split library screen's top bar as two equal-width halves: a filter picker on the left
 * and a sort picker on the right, each a tappable icon plus label that opens its own dropdown. The
 * composable keeps only whether each menu is open. The chosen filter or sort goes out through the
 * callbacks, and the highlighted entry changes only once the caller passes a new curFilter or
 * curSort back in. Selection is matched by title or label text, not by object identity. The sort
 * picker is left out for favorites filter types.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * filterListCount is keyed by each filter's objectId. sortList holds pairs of an Int key, which is
 * what onSortChange receives, and a display label, which is what curSort is compared against.
 */
@Composable
fun SplitLibraryTopBar(
    curFilter: LibraryFilter,
    filterList: List<LibraryFilter>,
    filterListCount: Map<Long, Int>,
    curSort: String,
    sortList: List<Pair<Int, String>>,
    onFilterChange: (LibraryFilter) -> Unit,
    onSortChange: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start
    ) {
        // This open flag is remembered across recompositions and is separate from the sort menu's
        // flag. Picking an item or dismissing the menu resets it to false.
        var filterExpanded by remember { mutableStateOf(false) }
        // weight(1f) on this half and on the sort half splits the width evenly. The extra 20dp on
        // the left keeps the filter control off the screen edge.
        Row(
            modifier = Modifier
                .absolutePadding(left = 20.dp, top = 5.dp, right = 5.dp, bottom = 5.dp)
                .align(Alignment.CenterVertically)
                .weight(1f),
            horizontalArrangement = Arrangement.Start
        ) {
            // Only this inner row is clickable, so a tap on the icon or the title opens the menu.
            // The DropdownMenu is declared inside it so that it anchors to this control.
            Row(
                modifier = Modifier.clickable(onClick = { filterExpanded = true }),
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    painter = painterResource(id = QuabeVioTheme.icons.otFilter),
                    contentDescription = stringResource(id = R.string.library_filter_title),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                )

                Text(
                    text = curFilter.title,
                    modifier = Modifier.align(Alignment.Bottom),
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )

                // The menu's height is capped at 415dp, so a long filter list does not fill the
                // whole screen.
                DropdownMenu(
                    expanded = filterExpanded,
                    onDismissRequest = { filterExpanded = false },
                    modifier = Modifier.heightIn(max = 415.dp)
                ) {
                    // The menu is closed before onFilterChange runs. Highlighting compares titles,
                    // so any two filters with the same title would both show as selected.
                    filterList.forEach {
                        DropdownMenuItem(
                            onClick = {
                                filterExpanded = false
                                onFilterChange(it)
                            },
                            modifier = Modifier.background(
                                color = if (curFilter.title == it.title) QuabeVioTheme.colors.otAccentColor else Color.Transparent
                            )
                        ) {
                            // The all-books filter shows the localized "all" string instead of its
                            // own title. Its highlight still depends on its real title matching
                            // curFilter.title.
                            Text(
                                text = if (it.filterType == LibraryFilterType.FilterTypeAllBooks) stringResource(id = R.string.all) else it.title,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W400,
                                color = if (curFilter.title == it.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otBlackOrWhiteDE
                            )

                            // A filter gets the spacer and the count only when its objectId is a
                            // key in filterListCount. For example, with the map {5L to 12}, a
                            // filter with objectId 5 shows its name, a gap of at least 20dp and
                            // then "12", while any other filter shows its name only.
                            if (filterListCount.containsKey(it.objectId))
                                Spacer(Modifier.defaultMinSize(20.dp))

                            if (filterListCount.containsKey(it.objectId)) {
                                // fillMaxWidth combined with TextAlign.Right pushes the count to
                                // the far end of the item row.
                                Text(
                                    text = filterListCount[it.objectId].toString(),
                                    modifier = Modifier.fillMaxWidth(),
                                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal,
                                    color = if (curFilter.title == it.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otGrayOrWhite,
                                    textAlign = TextAlign.Right
                                )
                            }
                        }
                    }
                }
            }
        }

        var sortExpanded by remember { mutableStateOf(false) }
        // This half keeps its weight even when the sort control is hidden, so the filter half
        // never grows past half the width.
        Row(
            modifier = Modifier
                .absolutePadding(top = 5.dp, bottom = 5.dp)
                .align(Alignment.CenterVertically)
                .weight(1f),
            horizontalArrangement = Arrangement.Start
        ) {
            // When curFilter's type counts as a favorites type, nothing is drawn here and this
            // half stays empty.
            if (!LibraryFilterType.isFavoritesFilterType(curFilter.filterType))
                Row(
                    modifier = Modifier.clickable(onClick = { sortExpanded = true }),
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        painter = painterResource(QuabeVioTheme.icons.otSort),
                        contentDescription = stringResource(R.string.sort),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                    )

                    Text(
                        text = curSort,
                        modifier = Modifier.align(Alignment.Bottom),
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )

                    DropdownMenu(
                        expanded = sortExpanded,
                        onDismissRequest = { sortExpanded = false },
                    ) {
                        // A tap passes the pair's Int key to onSortChange, but the highlight
                        // compares curSort with the label. With sortList
                        // [(0,"Title"),(1,"Author")], picking Author calls onSortChange(1), and
                        // that item is highlighted only after the caller supplies curSort
                        // "Author".
                        sortList.forEach {
                            DropdownMenuItem(
                                onClick = {
                                    sortExpanded = false
                                    onSortChange(it.first)
                                },
                                modifier = Modifier.background(
                                    color = if (curSort == it.second) QuabeVioTheme.colors.otAccentColor else Color.Transparent
                                )
                            ) {
                                // Unlike the filter items, the text color does not change for the
                                // selected entry. Only the accent background marks it.
                                Text(
                                    text = it.second,
                                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    color = QuabeVioTheme.colors.otBlackOrWhiteDE
                                )
                            }
                        }
                    }
                }
        }
    }
}
