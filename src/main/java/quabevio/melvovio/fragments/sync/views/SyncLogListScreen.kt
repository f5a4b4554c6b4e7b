/*
 * Shows one data set's sync log as a scrolling list grouped into sections. Each map entry becomes
 * a heading row, built from its first log's timestamp, followed by one clickable row per log. A
 * null map shows a spinner and an empty map shows a no-results message. Tapping a row opens the
 * item screen with the data set id and that log's id. The system back gesture and the top bar
 * arrow both pop the sync back stack.
 */
package quabevio.melvovio.fragments.sync.views

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.sync.data.SyncableLog
import quabevio.melvovio.fragments.sync.navigation.SyncScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.DateUtils

import java.util.SortedMap

@Composable
fun SyncLogListScreen(
    syncableDataSetLabel: String,
    syncableDataSetId: Int,
    syncLogMap: SortedMap<String, List<SyncableLog>>?,
    syncNavController: NavHostController
) {
    // The same lambda goes to BackHandler and to the top bar, so both back paths behave
    // identically and pop one entry off the sync navigation stack.
    val onBackPressed: () -> Unit = { syncNavController.popBackStack() }
    BackHandler(onBack = onBackPressed)

    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                "${stringResource(id = R.string.sync_log)} - $syncableDataSetLabel",
                onBackPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues = paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // A null map means the logs are still loading.
            if(syncLogMap.isNullOrEmpty()) {
                // Only an empty, non-null map makes this true; a null map falls through to the
                // spinner branch.
                if(syncLogMap?.isEmpty() == true) {
                    Text(modifier = Modifier.align(Alignment.Center), text = stringResource(R.string.no_results), color = QuabeVioTheme.colors.otMainForeground, fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
                }
                else {
                    LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
                }
            } else {
                LazyColumn {
                    // Entries come in the SortedMap's key order, so section order follows the keys
                    // rather than the log timestamps. Each entry adds one header item plus one
                    // item per log.
                    syncLogMap.entries.forEach { entry ->

                        item {
                            Column {
                                OTHorizontalDivider()
                                Spacer(modifier = Modifier.height(7.dp))
                                // Each list must hold at least one log, because first() throws on
                                // an empty list. Only the first log's timestamp labels the whole
                                // section.
                                DaySection(section = DateUtils.formatToYesterdayOrToday(entry.value.first().timestamp))
                                Spacer(modifier = Modifier.height(10.dp))
                            }
                        }

                        // Log ids serve as keys so rows keep their identity when the list changes.
                        // All sections share one LazyColumn, so ids must be unique across every
                        // entry, not just within one; LazyColumn rejects duplicate keys.
                        itemsIndexed(entry.value, key = { _, syncableLog ->
                            syncableLog.id
                        }) { index, item ->
                            Column {
                                // The trailing lambda is the row's click handler. It builds the
                                // item route from the data set id and this log's id.
                                SyncableLog(log = item) {
                                    syncNavController.navigate(
                                        SyncScreenRoutes.SyncLogItemScreen.withArgs(
                                            syncableDataSetId,
                                            item.id
                                        )
                                    )
                                }
                                Spacer(modifier = Modifier.height(5.dp))

                                // Dividers appear only between rows of a section. With three logs,
                                // indices 0 and 1 get one and index 2 does not, so the next
                                // section's own leading divider separates the groups.
                                if(index != entry.value.lastIndex) {
                                    OTHorizontalDivider()
                                }

                                Spacer(modifier = Modifier.height(5.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SyncableLog(log: SyncableLog, onSyncableLogClicked: () -> Unit) {
    // The remembered interaction source is passed to clickable, so the pressed state read below
    // reflects the same touches that trigger the click. It also survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While pressed, the background fades to the accent colour and both texts switch to the
    // on-accent colour. All three animate back on release.
    val touchBackground by animateColorAsState(
        if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
        label = "touch-bg-color"
    )
    val foreground by animateColorAsState(
        if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )

    val tertiary by animateColorAsState(
        if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otTertiaryForeground,
        label = "fgcolor animation"
    )


    Column(modifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = interactionSource,
            indication = LocalIndication.current,
            onClick = onSyncableLogClicked
        )
        .background(touchBackground)) {
        // The status is held to one line and ellipsized so long text never wraps. Its 32dp indent
        // sits deeper than the 16dp section heading.
        Text(
            modifier = Modifier.absolutePadding(left = 32.dp),
            text = log.logStatus,
            color = foreground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(5.dp))
        // The date line uses the tertiary colour and a smaller size, so it reads as secondary to
        // the status above it.
        Text(
            modifier = Modifier.absolutePadding(left = 32.dp),
            text = log.date,
            color = tertiary,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Renders a section heading as semibold text indented 16dp, without any click handling or press
 * animation.
 */
@Composable
private fun DaySection(section: String) {
    Text(
        modifier = Modifier.absolutePadding(left = 16.dp),
        text = section,
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}
