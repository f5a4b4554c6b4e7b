/*
 * Renders the reading history screen: a scaffold whose top bar holds a back arrow, a clear-history
 * button and a tab row, above a lazy list of history events grouped under section headers. All
 * data and actions belong to ReadingHistoryStateModel. The screen reads its currentTab and
 * readingHistory map and hands tab clicks, clearing, downloads and navigation requests back to it.
 * Each event row decides on click whether to navigate or to offer a download dialog first. A row
 * shows a location line, an optional document title and a time pill formatted from the event's
 * stored timestamp.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.readingHistoryScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.ReadingHistoryStateModel
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.fragments.annotations.views.common.ReadingHistoryTabs
import quabevio.melvovio.fragments.drawer.views.common.DownloadAssociatedDocumentDialog
import quabevio.melvovio.themes.QuabeVioTheme

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import unnamed.HistoryEvent
import unnamed.LibraryProduct

@Composable
fun ReadingHistoryScreen(
    readingHistoryStateModel: ReadingHistoryStateModel,
    annotationNavController: NavHostController
) {
    // One lambda serves both the system back gesture and the top bar arrow, so both pop exactly
    // one destination off annotationNavController.
    val onBackPressed: () -> Unit = { annotationNavController.popBackStack() }
    BackHandler(onBack = onBackPressed)
    Scaffold(
        topBar = {
            Column {
                // The trailing ClearHistory button only calls clearReadingHistory after the user
                // confirms in its own dialog.
                TopBarWithBackArrowAndTrailingIcon(
                    header = stringResource(R.string.history),
                    onBackPressed = onBackPressed,
                    trailingIcon = {
                        ClearHistory { readingHistoryStateModel.clearReadingHistory() }
                    }
                )
                // The selected tab is read from the state model on each recomposition, so
                // updateCurrentTab must change observable state for the tabs and the rows'
                // DATE-only subtitle to follow.
                ReadingHistoryTabs(
                    tabs = ReadingHistoryTabsEnum.getAllTabs(),
                    currentTab = readingHistoryStateModel.currentTab,
                    onTabClicked = { readingHistoryStateModel.updateCurrentTab(it) }
                )
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(scaffoldPadding)
                .padding(top = 10.dp)
        ){
            // Each map entry becomes four unkeyed fixed items (spacer, divider, header text,
            // spacer) followed by one keyed item per event, all in the same flat LazyColumn.
            readingHistoryStateModel.readingHistory.forEach { (sectionHeader, list) ->
                item { Spacer(Modifier.height(10.dp)) }
                item { OTHorizontalDivider() }
                item{ ReadingHistorySection(sectionHeader) }
                item{ Spacer(Modifier.height(10.dp)) }
                // Keys come from the event's object id, and LazyColumn requires keys to be unique
                // across the whole list, so the same event listed under two sections would throw.
                items(
                    count = list.size,
                    key = { list[it].otHistory.GetObjectId() }
                ) { index ->
                    val item = list[index]
                    Column {
                        ReadingHistoryItem(
                            item = item,
                            currentTab = readingHistoryStateModel.currentTab,
                            onDownloadDoc = { readingHistoryStateModel.onDownloadDoc(item) },
                            onReadingHistoryItemClicked = { readingHistoryStateModel.onGoToReadingHistoryEvent(item)}
                        )
                        Spacer(Modifier.height(5.dp))
                        // Dividers go only between rows of a section: in a list of 3, indices 0
                        // and 1 get one and index 2 (lastIndex) does not, leaving the next
                        // section's leading divider to separate them.
                        if(index != list.lastIndex){ OTHorizontalDivider() }
                        Spacer(Modifier.height(5.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun ReadingHistorySection(section: String){
    Text(
        text = section,
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.absolutePadding(left = 16.dp)
    )
}

/**
 * Each row keeps its own press state and dialog flag, so highlighting and the download dialog are
 * independent per row.
 */
@Composable
private fun ReadingHistoryItem(
    item: ReadingHistoryItem,
    currentTab: ReadingHistoryTabsEnum,
    onDownloadDoc: () -> Unit,
    onReadingHistoryItemClicked: () -> Unit
){
    // Because rows are keyed by event id, this remembered flag follows the event rather than its
    // position when the list changes.
    var showDownloadDialog by remember { mutableStateOf(false) }
    val source = remember { MutableInteractionSource() }
    val isPressed by source.collectIsPressedAsState()
    // All three colours animate off the same isPressed flag, so the background turns to the accent
    // colour while both text colours switch to the accent foreground and stay readable.
    val backgroundColor by animateColorAsState(if(isPressed) { QuabeVioTheme.colors.otAccentColor } else { QuabeVioTheme.colors.otLibraryBackground },
        label = "touch-bg-color")
    val textColor by animateColorAsState(if(isPressed) { QuabeVioTheme.colors.otForegroundForAccentBg } else { QuabeVioTheme.colors.otMainForeground },
        label = "fgcolor animation")
    val subColor by animateColorAsState(if(isPressed) { QuabeVioTheme.colors.otForegroundForAccentBg } else { QuabeVioTheme.colors.otTertiaryForeground },
        label = "fgcolor animation")

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                indication = LocalIndication.current,
                interactionSource = source,
                onClick = {
                    // go to location if downloaded otherwise show download doc dialog
                    if (item.isBookDownloaded) {
                        onReadingHistoryItemClicked()
                    } else {
                        // This only opens the dialog composed inside the Column below; the actual
                        // download starts from the dialog's onDownloadDocument, and hideDialog
                        // resets this flag.
                        showDownloadDialog = true
                    }
                }
            )
            .background(backgroundColor) // Set background color based on press state
            .padding(vertical = 4.dp)
    ) {
        // weight(1f) gives the text column all width left after the time pill, so long text is
        // ellipsized instead of pushing the pill out of the row.
        Column(
            modifier = Modifier.weight(1f),
			verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // getLocation can return null when the event has neither a verse nor a word location;
            // an empty line is shown then.
            Text(
                text = getLocation(item)?:"",
                color = textColor,
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier
                    .absolutePadding(left = 32.dp)
            )

            // The document title subtitle appears only on the DATE tab; on any other tab a row
            // shows just the location and time.
            if(currentTab == ReadingHistoryTabsEnum.DATE) {
                Spacer(Modifier.height(5.dp))
                Text(
                    getDocumentTitle(item.associatedDoc)?:"",
                    color = subColor,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    modifier = Modifier
                        .absolutePadding(left = 32.dp)
                )
            }

            // documentTitle is null when the event has no associated document.
            if(showDownloadDialog){
                DownloadAssociatedDocumentDialog(
                    documentTitle = item.associatedDoc?.GetTitle(),
                    onDownloadDocument = onDownloadDoc,
                    hideDialog = { showDownloadDialog = false }
                )
            }
        }
        TimePill(getTime(item.otHistory))
    }
}

/**
 * The RowScope receiver restricts this pill to being placed inside a Row such as the event row.
 */
@Composable
private fun RowScope.TimePill(time: String) {
    Surface(
        modifier = Modifier.absolutePadding(left = 4.dp, right = 16.dp),
        shape = RoundedCornerShape(2.dp),
        color = QuabeVioTheme.colors.otPopupBackground,
        shadowElevation = 4.dp
    ) {
        Text(
            text = time,
            color = QuabeVioTheme.colors.otAccentColor,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
        )
    }
}


/**
 * Prefers the verse display name; otherwise looks up the word location's annotation entry in the
 * associated document and returns its title, or an empty string when the document, content,
 * annotations or entry is missing. Only an event without either location kind yields null.
 */
private fun getLocation(readingHistoryItem: ReadingHistoryItem): String? {
    val verseName = readingHistoryItem.otHistory.GetLocation()?.getVerseLocation()?.getDisplayName(false)?.value

    if(verseName != null){ return verseName }

    val otWordLocation = readingHistoryItem.otHistory.GetLocation()?.getWordLocation()
    if(otWordLocation != null){
        return readingHistoryItem.associatedDoc?.content?.annotations?.findEntryForWord(
            otWordLocation
        )?.GetTitle() ?: ""
    }

    return null
}

private fun getTime(otHistoryEvent: HistoryEvent): String {
    val calendar = Calendar.getInstance()
    // The column is read as seconds in a double, truncated by toLong before scaling to
    // milliseconds, e.g. 90.7 becomes 90 and then 90000 ms, so fractional seconds are dropped.
    calendar.timeInMillis = otHistoryEvent.getDoubleAtColumnNamed("timestamp").toLong() * 1000
    // The "h:mm a" pattern gives a 12-hour time without a leading zero on the hour, such as 9:05
    // PM, with the AM/PM marker in the device's default locale.
    val format: DateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    // If formatting throws IllegalArgumentException, the pill shows an empty string instead of
    // crashing the row.
    return try {
        format.format(calendar.time)
    } catch (e: IllegalArgumentException) {
        ""
    }
}

/**
 * Returns null when no document is associated with the event; the caller then shows an empty
 * subtitle.
 */
private fun getDocumentTitle(doc: LibraryProduct?): String? {
    return doc?.GetTitle()
}

/**
 * The dialog flag is local to this button; confirming closes the dialog before calling
 * clearHistory, while dismissing only closes it.
 */
@Composable
private fun ClearHistory(clearHistory: () -> Unit){
    var showClearHistoryDialog by remember {
        mutableStateOf(false)
    }
    OTTextOnlyButton(
        buttonText = stringResource(R.string.search_clear),
        textColor = QuabeVioTheme.colors.otDestructiveColor,
        onButtonClick = { showClearHistoryDialog = true },
        fontSize = 16.sp
    )
    if(showClearHistoryDialog) {
        ConfirmDeleteDialog(
            title = stringResource(R.string.clear_history),
            text = stringResource(R.string.history_clear_history_question),
            onDismiss = { showClearHistoryDialog = false },
            onConfirm = {
                showClearHistoryDialog = false
                clearHistory()
            },
        )
    }
}
