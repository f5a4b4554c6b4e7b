/*
 * Draws one navigation drawer entry that can expand into a horizontal strip of sub-item chips.
 * BasicDrawerItemListed draws the header row, whose colours animate while it is pressed, and hands
 * the sub-items to SubList. SubList lays the chips out in a LazyRow, asks for more items as the
 * user scrolls toward the end, and for history entries shows a date heading above the row.
 * BasicDrawerSubListItem takes each chip's title, icon and colours from the type of its data. A
 * tap opens the sub-item if its associated document is present and otherwise opens a download
 * dialog.
 */
package quabevio.melvovio.fragments.drawer.views.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.accentColor
import unnamed.foregroundForAccentColor
import unnamed.libraryBackgroundColor
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.themes.colorData.toOTColor
import quabevio.melvovio.util.ImageUtils

import unnamed.CalendarDate
import unnamed.HistoryEvent
import unnamed.Annotation
import unnamed.AnnotationCategory

import kotlinx.coroutines.flow.distinctUntilChanged

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

@Composable
fun BasicDrawerItemListed(
    // drawer
    drawerIcon: Int,
    drawerTitleText: String,
    drawerActionIcon: Int,
    onDrawerItemClicked: () -> Unit,
    drawerType: DrawerItemsEnum,

    // sublist
    showSubList: Boolean,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, DrawerItemsEnum) -> Unit,

    // layout
    onSubListGloballyPositioned: (coordinates: LayoutCoordinates) -> Unit

) {
    // This same source is given to clickable and read for pressed state, so touching the row
    // switches it to accent colours until it is released.
    val interactionSource = remember { MutableInteractionSource() }
    val bgClr: Color
    val fgClr: Color
    // The pressed flag is read as Compose state, so each press and release recomposes the row and
    // picks a new target pair of colours.
    if (interactionSource.collectIsPressedAsState().value) {
        bgClr = accentColor(QuabeVioTheme)
        fgClr = foregroundForAccentColor(QuabeVioTheme)
    } else {
        bgClr = libraryBackgroundColor(QuabeVioTheme)
        fgClr = QuabeVioTheme.colors.otThemedText
    }
    // The new colours fade in instead of jumping, and the background and every tint below read
    // these animated values.
    val bgColor =
        animateColorAsState(targetValue = bgClr, label = "bgcolor animation")
    val fgColor =
        animateColorAsState(targetValue = fgClr, label = "fgcolor animation")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current
            ) { onDrawerItemClicked() }
            .background(bgColor.value)
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached && showSubList) {
                    // The coordinates cover the whole column, sub-item strip included, and are
                    // passed on only while that strip is shown and the node is attached.
                    onSubListGloballyPositioned(coordinates)
                }
            }
            .absolutePadding(left = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(5.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = drawerIcon),
                contentDescription = drawerTitleText,
                modifier = Modifier
                    .size(20.dp),
                tint = fgColor.value
            )

            Spacer(Modifier.width(16.dp))

            Text(
                text = drawerTitleText,
                modifier = Modifier
                    .weight(1f),
                color = fgColor.value,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The action icon appears only when the strip is shown and has items, so an expanded
            // but empty entry shows no action icon.
            if (showSubList && subList.isNotEmpty()) {
                Icon(
                    painter = painterResource(id = drawerActionIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .absolutePadding(right = 10.dp)
                        .size(32.dp),
                    tint = fgColor.value
                )
            }
        }

        // A TAGS entry without visible sub-items ends in a plain gap; every other case ends in a
        // divider. For example, TAGS with showSubList true and an empty list gets the gap, while
        // HISTORY always gets the divider.
        if (drawerType == DrawerItemsEnum.TAGS && !(showSubList && subList.isNotEmpty())) {
            Spacer(Modifier.height(10.dp))
        } else {
            OTHorizontalDivider(
                modifier = Modifier.absolutePadding(left = 36.dp, top = 5.dp),
            )
        }

        // SubList is composed whenever showSubList is true, even for an empty list, so its
        // load-more effect still runs and can fetch the first items.
        if (showSubList) {
            SubList(
                subList = subList,
                loadMoreSubListItems = loadMoreSubListItems,
                navToSubItem = navToSubItem,
                drawerType = drawerType
            )
        }
    }
}

@Composable
private fun BasicDrawerSubListItem(
    item: DrawerSubItem,
    navToSubItem: () -> Unit,
    modifier: Modifier = Modifier
) {
    // These stay null unless the data is one of the three handled types; the chip is drawn only
    // once all four of them are set.
    var title: String? = null
    var imageResource: Int? = null
    var colorOfTextAndIcon: Color? = null
    var textColor: Color? = null
    var isNote = false

    when (val data = item.data) {
        is Annotation -> {
            // A sub-item without a title falls back to the localized unknown string, and the other
            // two handled types do the same.
            title = item.title ?: stringResource(R.string.unknown)
            imageResource = ImageUtils.getResourceForAnnotation(
                data.annotationType.toLong(),
                data.getIconName(1).value
            )
            // The numeric annotation type selects the chip styling. Only type 1 sets isNote, which
            // later draws the icon untinted.
            when (data.annotationType) {
                1 -> {
                    colorOfTextAndIcon = QuabeVioTheme.colors.otWhiteOrBlack
                    textColor = QuabeVioTheme.colors.otBlackOrWhite
                    isNote = true
                }

                16 -> {
                    // The annotation's own style colour is used when present; otherwise the themed
                    // grayed-out colour is converted to the same colour type.
                    val highlightColor = data.style?.color
                        ?: QuabeVioTheme.colors.otGrayedOutColor.toOTColor()
                    highlightColor.alpha = 136
                    // The chip background is built from the red, green and blue channels alone.
                    colorOfTextAndIcon =
                        Color(highlightColor.red, highlightColor.green, highlightColor.blue)
                    // Text colour on a highlight chip follows its brightness: dark text on light
                    // colours and white text on dark ones.
                    textColor =
                        if (useDarkerTextForBackgroundHighlight(
                                highlightColor.red,
                                highlightColor.green,
                                highlightColor.blue
                            )
                        ) {
                            MelvoVioCustomColors.OT_BLACK_1
                        } else {
                            MelvoVioCustomColors.OT_WHITE_1
                        }
                }

                // Types 256 and 4096 share the accent-coloured styling.
                256, 4096 -> {
                    colorOfTextAndIcon = QuabeVioTheme.colors.otAccentColor
                    textColor = QuabeVioTheme.colors.otWhiteOrBlack
                }

                else -> {
                    colorOfTextAndIcon = QuabeVioTheme.colors.otWhiteOrBlack
                    textColor = QuabeVioTheme.colors.otBlackOrWhite
                }
            }
        }

        is HistoryEvent -> {
            title = item.title ?: stringResource(R.string.unknown)
            imageResource = QuabeVioTheme.icons.otHistoryIcon
            colorOfTextAndIcon = QuabeVioTheme.colors.otAccentColor
            textColor = QuabeVioTheme.colors.otWhiteOrBlack
        }

        is AnnotationCategory -> {
            title = item.title ?: stringResource(R.string.unknown)
            imageResource = QuabeVioTheme.icons.otDrawerCategoryIcon
            colorOfTextAndIcon = QuabeVioTheme.colors.otWhiteOrBlack
            textColor = QuabeVioTheme.colors.otBlackOrWhite
        }

        else -> Unit
    }


    if (title != null && colorOfTextAndIcon != null && textColor != null && imageResource != null) {
        // Each chip remembers its own dialog flag, so opening the dialog from one chip leaves the
        // others closed.
        val showDownloadAssociatedDocumentDialog = remember { mutableStateOf(false) }

        // Whether the document is downloaded is asked at tap time, not at composition, so a
        // download that finishes later takes effect on the next tap.
        Button(
            onClick = {
                val fileIsDownloaded = item.isAssociatedDocumentDownloaded
                if (fileIsDownloaded.invoke()) {
                    navToSubItem.invoke()
                } else {
                    showDownloadAssociatedDocumentDialog.value = true
                }
            },
            modifier = modifier
                .size(width = 148.dp, height = 30.dp)
                .absolutePadding(right = 8.dp),
            shape = RoundedCornerShape(2.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorOfTextAndIcon
            ),
            contentPadding = PaddingValues(horizontal = 7.dp, vertical = 4.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A note icon is drawn as an Image and keeps the drawable's own colours; the other
                // types are tinted with the chip's text colour.
                if (isNote) {
                    Image(
                        painter = painterResource(id = imageResource),
                        contentDescription = title,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                    )
                } else {
                    Icon(
                        painter = painterResource(id = imageResource),
                        contentDescription = title,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        tint = textColor
                    )
                }

                Spacer(Modifier.width(12.dp))

                Text(
                    text = title,
                    modifier = Modifier,
                    color = textColor,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    letterSpacing = 0.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        // The document title is read when the dialog composes. hideDialog only clears the flag, so
        // closing the dialog also lets it be opened again.
        if (showDownloadAssociatedDocumentDialog.value) {
            DownloadAssociatedDocumentDialog(
                documentTitle = item.associatedDocumentTitle.invoke(),
                onDownloadDocument = item.downloadAssociatedDocument,
                hideDialog = {
                    showDownloadAssociatedDocumentDialog.value = false
                }
            )
        }
    }
}

@Composable
private fun SubList(
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, DrawerItemsEnum) -> Unit,
    drawerType: DrawerItemsEnum
) {
    // The top gap is added only when there is at least one chip.
    if (subList.isNotEmpty()) {
        Spacer(Modifier.height(7.dp))
    }

    val state = rememberLazyListState()
    // The heading lives in state that the item lambdas below write during composition. Nothing
    // shown here clears it, so once set it stays visible.
    var subListTitle: String? by remember {
        mutableStateOf(null)
    }

    // true once the last visible item is within two items of the end of the list
    val loadMore = remember {
        // The value is true when the last visible index + 1 exceeds totalItemsCount − 2. With 10
        // items and index 8 last visible, 8 < 9 gives true; with index 6 it is 8 < 7, false. An
        // empty row gives −2 < 1, also true.
        derivedStateOf {
            (state.layoutInfo.totalItemsCount - 2) < ((state.layoutInfo.visibleItemsInfo.lastOrNull()?.index
                ?: 0) + 1)
        }
    }

    // The remembered derived state is a stable key, so the effect starts once. The snapshotFlow
    // emits the current value first and then each change. As a result, loadMoreSubListItems runs
    // once at start and again on every flip, in either direction.
    LaunchedEffect(loadMore) {
        snapshotFlow { loadMore.value }
            .distinctUntilChanged()
            .collect {
                loadMoreSubListItems.invoke()
            }
    }

    // The heading is shown above the row only after a history item has set it.
    subListTitle?.let {
        Text(
            text = it,
            modifier = Modifier.absolutePadding(left = 36.dp),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(Modifier.height(7.dp))
    }

    LazyRow(
        modifier = Modifier.absolutePadding(left = 36.dp),
        state = state,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the item at the first visible index of a HISTORY strip that holds a HistoryEvent
        // computes the heading. Scrolling therefore changes the heading to the date of whichever
        // event is now first.
        itemsIndexed(subList) { index, drawerSubItem ->
            if (index == state.firstVisibleItemIndex && drawerType == DrawerItemsEnum.HISTORY && drawerSubItem.data is HistoryEvent) {
                val today =
                    CalendarDate((drawerSubItem.data as HistoryEvent).getDoubleAtColumnNamed(
                        "timestamp"
                    ), 2)

                // Compares the event's calendar with the current moment from Calendar.getInstance
                // to decide whether the heading is the today string.
                if (CalendarDate.isSameDay(
                        Calendar.getInstance(),
                        today.calendar
                    )
                ) {
                    subListTitle = stringResource(R.string.today)
                } else {
                    val eventDate =
                        CalendarDate((drawerSubItem.data as HistoryEvent).getDoubleAtColumnNamed(
                            "timestamp"
                        ), 2)
                    // Yesterday is the current time moved back one day of the year, and Calendar
                    // rolls it across month and year boundaries.
                    val yesterday = Calendar.getInstance()
                    yesterday.add(Calendar.DAY_OF_YEAR, -1)

                    if (CalendarDate.isSameDay(yesterday, eventDate.calendar)) {
                        subListTitle = stringResource(R.string.history_yesterday)
                    } else {
                        // The timestamp is truncated to whole seconds before it is scaled to
                        // milliseconds for Date. For example, 12.7 becomes 12 and then 12000 ms.
                        val date =
                            Date(((drawerSubItem.data as HistoryEvent).getDoubleAtColumnNamed(
                                "timestamp"
                            ).toLong() * 1000))
                        // DateFormat.getInstance gives the default short date-and-time format for
                        // the default locale.
                        val dateFormat = DateFormat.getInstance()
                        subListTitle = dateFormat.format(date)
                    }
                }
            }

            // The chip's parameterless callback binds this sub-item and the drawer type to the
            // caller's navigation function.
            BasicDrawerSubListItem(
                item = drawerSubItem,
                navToSubItem = {
                    navToSubItem.invoke(drawerSubItem, drawerType)
                })
        }
    }

    // A non-empty strip ends with an indented divider, except for TAGS, which ends with a 10 dp
    // gap; an empty strip adds nothing.
    if (!(drawerType == DrawerItemsEnum.TAGS) && subList.isNotEmpty()) {
        OTHorizontalDivider(
            modifier = Modifier.absolutePadding(left = 36.dp, top = 7.dp)
        )
    } else if (drawerType == DrawerItemsEnum.TAGS && subList.isNotEmpty()) {
        Spacer(Modifier.height(10.dp))
    }
}

/**
 * The channels are weighted by perceived brightness, and anything above 186 counts as light enough
 * for dark text. White (255,255,255) scores 255 and returns true. Pure red (255,0,0) scores about
 * 76.2 and returns false. Gray (190,190,190) scores 190 and returns true.
 */
private fun useDarkerTextForBackgroundHighlight(
    red: Int,
    green: Int,
    blue: Int
): Boolean {
    return (0.299 * red + 0.587 * green + 0.114 * blue) > 186
}
