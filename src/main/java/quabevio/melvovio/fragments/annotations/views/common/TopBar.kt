/*
 * Builds the Compose tab rows for the annotation overview and reading history screens, plus a
 * search field. None of them hold state. The caller passes the tabs, the current tab and the text,
 * and gets clicks and edits back through callbacks, then recomposes with new values. Every tab row
 * reads the selection from currentTab.tabIndex for both the indicator and each tab's selected
 * flag. That tabIndex must therefore equal the tab's position in the iterated tabs. Two of the
 * rows give every tab the same width by drawing the longest label invisibly beneath the visible
 * one.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Annotation tab row with plain padded labels; each tab is sized by its own text, so widths differ
 * between tabs and change when the DATE tab gains its sort arrow.
 */
@Composable
fun AnnotationSplitTopBarTabs(
    tabs: Iterable<AnnotationOverviewTabsEnum>,
    currentTab: AnnotationOverviewTabsEnum,
    sortAscending: Boolean,
    onTabClicked: (AnnotationOverviewTabsEnum) -> Unit
) {
    // The indicator indexes tabPositions with currentTab.tabIndex, so a tabIndex outside the range
    // of the tabs passed in fails at layout time instead of just showing no indicator.
    TabRow(
        selectedTabIndex = currentTab.tabIndex,
        backgroundColor = Color.Transparent,
        contentColor = contentColorFor(backgroundColor = QuabeVioTheme.colors.otLibraryBackground),
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                Modifier.tabIndicatorOffset(tabPositions[currentTab.tabIndex]),
                height = 2.dp,
                color = QuabeVioTheme.colors.otAccentColor
            )
        },
        tabs = {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = (currentTab.tabIndex == index),
                    onClick = { onTabClicked(tab) },
                    modifier = Modifier.padding(0.dp),
                    text = {
                        val estString = stringResource(tab.tabNameResource)
                        val tabText = if (tab == AnnotationOverviewTabsEnum.DATE && currentTab == AnnotationOverviewTabsEnum.DATE) {
                            // The arrow only appears on DATE while it is the current tab; up
                            // means ascending.
                            if (sortAscending) {
                                "$estString\t▲"
                            } else {
                                "$estString\t▼"
                            }
                        } else {
                            // Any tab other than DATE, and DATE itself while another tab is
                            // current, shows only its resource label.
                            estString
                        }
                        val tabFont = if (currentTab.tabNameResource == tab.tabNameResource) {
                            // Selection for font and colour is decided by comparing string
                            // resource ids rather than enum values, so two entries sharing one
                            // resource would both be drawn as selected.
                            FontWeight.Bold
                        } else {
                            FontWeight.Normal
                        }
                        val tabColor = if (currentTab.tabNameResource == tab.tabNameResource) {
                            QuabeVioTheme.colors.otBlackOrWhite
                        } else {
                            QuabeVioTheme.colors.otBlackOrWhiteB3
                        }

                        Text(
                            text = tabText,
                            color = tabColor,
                            fontWeight = tabFont,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(8.dp, 0.dp, 0.dp, 0.dp)
                        )
                    }
                )
            }
        },
    )
}


/**
 * Same labels, sort arrow and colours as AnnotationSplitTopBarTabs, but every tab is sized to hold
 * the longest label so the row does not shift when the selection or arrow changes.
 */
@Composable
fun AnnotationTopBarTabs(
    tabs: Iterable<AnnotationOverviewTabsEnum>,
    currentTab: AnnotationOverviewTabsEnum,
    sortAscending: Boolean,
    onTabClicked: (AnnotationOverviewTabsEnum) -> Unit) {
    // The longest label is picked by character count, not measured width, and on ties the first
    // one wins; for labels of 4 and 7 characters the 7-character one is kept, and with no tabs it
    // stays empty, becoming just the tab character below.
    var longestTabString: String = ""
    tabs.forEach { t ->
        val tabString = stringResource(t.tabNameResource)
        if (tabString.length > longestTabString.length) {
            longestTabString = tabString
        }
    }
    // The trailing tab reserves room for the "\t▲"/"\t▼" suffix the DATE tab gains when
    // selected, so the measured width does not grow when the sort arrow appears.
    longestTabString = "$longestTabString\t"
    // The tabs are iterated twice, once above to find the longest label and once here to draw
    // them, so the Iterable must yield the same items in the same order both times.
    TabRow(
        selectedTabIndex = currentTab.tabIndex,
        backgroundColor = Color.Transparent,
        contentColor = contentColorFor(backgroundColor = QuabeVioTheme.colors.otLibraryBackground),
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                Modifier.tabIndicatorOffset(tabPositions[currentTab.tabIndex]),
                height = 2.dp,
                color = QuabeVioTheme.colors.otAccentColor
            )
        },
        tabs = {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = (currentTab.tabIndex == index),
                    onClick = { onTabClicked(tab) },
                    modifier = Modifier.padding(0.dp),
                    text = {
                        val estString = stringResource(tab.tabNameResource)
                        val tabText = if (tab == AnnotationOverviewTabsEnum.DATE && currentTab == AnnotationOverviewTabsEnum.DATE) {
                            // The arrow only appears on DATE while it is the current tab; up
                            // means ascending.
                            if (sortAscending) {
                                "$estString\t▲"
                            } else {
                                "$estString\t▼"
                            }
                        } else {
                            estString
                        }
                        val tabFont = if (currentTab.tabNameResource == tab.tabNameResource) {
                            FontWeight.Bold
                        } else {
                            FontWeight.Normal
                        }
                        val tabColor = if (currentTab.tabNameResource == tab.tabNameResource) {
                            QuabeVioTheme.colors.otBlackOrWhite
                        } else {
                            QuabeVioTheme.colors.otBlackOrWhiteB3
                        }

                        // invisible longest label keeps every tab the same width
                        Column {
                            // This copy is bold because the selected label is bold, and
                            // transparent so it only takes up space; its width sets the Column's
                            // width, and so the tab's.
                            Text(
                                text = longestTabString,
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp,
                                color = Color.Transparent,
                            )
                            // The negative offset lifts the visible label onto the invisible one.
                            // Offset does not change measured size, so the Column still reserves
                            // two lines of height, and the 17dp has to match the height of one
                            // 12sp line for the labels to overlap.
                            Text(
                                text = tabText,
                                color = tabColor,
                                fontWeight = tabFont,
                                fontSize = 12.sp,
                                modifier = Modifier.offset(0.dp, (-17).dp)
                            )
                        }
                    }
                )
            }
        },
    )
}

/**
 * Reading history tab row that uses the same invisible-longest-label trick, with no sort arrow and
 * no custom selected styling.
 */
@Composable
fun ReadingHistoryTabs(
    tabs: Iterable<ReadingHistoryTabsEnum>,
    currentTab: ReadingHistoryTabsEnum,
    onTabClicked: (ReadingHistoryTabsEnum) -> Unit
) {
    // Unlike AnnotationTopBarTabs, no tab character is appended here, because these labels never
    // gain an arrow suffix.
    var longestTabString: String = ""
    tabs.forEach { t ->
        val tabString = stringResource(t.tabNameResource)
        if (tabString.length > longestTabString.length) {
            longestTabString = tabString
        }
    }
    TabRow(
        selectedTabIndex = currentTab.tabIndex,
        backgroundColor = Color.Transparent,
        contentColor = contentColorFor(backgroundColor = QuabeVioTheme.colors.otLibraryBackground),
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                Modifier.tabIndicatorOffset(tabPositions[currentTab.tabIndex]),
                height = 2.dp,
                color = QuabeVioTheme.colors.otAccentColor
            )
        },
        tabs = {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = (currentTab.tabIndex == index),
                    onClick = { onTabClicked(tab) },
                    modifier = Modifier.padding(0.dp),
                    text = {
                        Column() {
                            // The label is read inside the Column, separately from the pass above,
                            // so each tab's text comes from the same resource lookup used to find
                            // the longest label.
                            val tt = stringResource(tab.tabNameResource)
                            // The invisible bold label fixes every tab to the width of the longest
                            // one, so tabs do not resize with their own text.
                            Text(
                                text = longestTabString,
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp,
                                color = Color.Transparent,
                            )
                            // With no explicit colour or weight, selected and unselected labels
                            // differ only by what the Tab itself supplies. The -17dp offset
                            // overlays it on the invisible label in the same way as in
                            // AnnotationTopBarTabs.
                            Text(
                                text = tt,
                                fontSize = 12.sp,
                                modifier = Modifier.offset(0.dp, (-17).dp)
                            )
                        }
                    }
                )
            }
        },
    )
}

/**
 * The search field is controlled from outside. It shows whatever text is passed in and reports
 * each edit through textChanged, so it only changes once the caller stores the new value and
 * recomposes.
 */
@Composable
fun SearchBar(
    text: String,
    textChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    bgColor: Color = QuabeVioTheme.colors.otLibraryBackground
) {
    // The focus manager is captured here so the keyboard's Done action can clear focus, which
    // dismisses the keyboard without changing the text.
    val focusManager = LocalFocusManager.current

    // The Row fills the width given by the caller's modifier, while the inner TextField adds its
    // own 16dp padding on every side.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Edits go straight to textChanged. A caller that ignores them leaves the field showing
        // the old text.
        TextField(
            value = text,
            onValueChange = textChanged,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            placeholder = {
                Text(text = "Search")
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                )
            },
            trailingIcon = {
                if (text.isNotBlank()) {
                    // The clear icon appears only when the text contains non-whitespace
                    // characters, so a field holding just spaces shows no clear button. Tapping it
                    // sends an empty string through the same textChanged callback, so clearing
                    // works only if the caller applies it like any other edit.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(16.dp)
                            .clickable { textChanged("") },
                        tint = QuabeVioTheme.colors.otBlackOrWhite8A,
                    )
                }
            },
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(2.dp),
            colors = TextFieldDefaults.textFieldColors(
                textColor = QuabeVioTheme.colors.otBlackOrWhite,
                backgroundColor = bgColor,
                cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                focusedIndicatorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                unfocusedIndicatorColor = QuabeVioTheme.colors.otBlackOrWhiteB3
            ),
        )
    }
}
