/*
 * Shows a sync log detail screen with a top bar and a scrollable list of log entries, with system
 * back and the top bar's back both popping the sync navigation stack. The list parameter picks one
 * of three bodies: null shows a loading spinner, an empty list shows a centered no-results
 * message, and a non-empty list is rendered row by row through the private entry composable.
 */
package quabevio.melvovio.fragments.sync.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.sync.data.SyncableLogItem
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SyncLogItemScreen(
    syncLogItems: List<SyncableLogItem>?,
    syncNavController: NavHostController
) {
    // The same lambda goes to both BackHandler and the top bar, so either back action pops exactly
    // one entry off the sync navigation stack.
    val onBackPressed: () -> Unit = { syncNavController.popBackStack() }
    BackHandler(onBack = onBackPressed)

    Scaffold(
        topBar = { BasicTopBarWithDivider(header =  stringResource(id= R.string.sync_sync_log_detail), onBackPressed = onBackPressed )},
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // Null and empty are deliberately kept apart, because a null list gets the spinner
            // while an empty list gets the no-results text.
            if (syncLogItems !=  null && !syncLogItems.isEmpty()) {

                LazyColumn {

                    // The contentType lambda returns null for every item, so all rows count as one
                    // content type for the lazy list's reuse.
                    itemsIndexed(syncLogItems, contentType = { _: Int, _: SyncableLogItem ->
                        null
                    }) { index: Int, item ->

                        SyncableLogItem(item)
                        // Dividers go only between rows: with three items, dividers follow indexes
                        // 0 and 1, and none follows the last row at index 2.
                        if (index != syncLogItems.lastIndex) {
                            OTHorizontalDivider()
                        }
                    }
                }
            } else if (syncLogItems != null && syncLogItems.isEmpty()) {
                Text(
                    text = stringResource(id = R.string.no_results),
                    modifier = Modifier.align(Alignment.Center),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            } else {
                // This is reached only when the list is null, since both non-null cases are
                // handled above.
                LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
            }


        }


    }
}

/**
 * Lays out one log entry with its event message on top, a 7dp gap, then a row holding the date and
 * the status.
 */
@Composable
private fun SyncableLogItem(syncableLog: SyncableLogItem) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier,
            text = syncableLog.eventMessage,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        Spacer(modifier = Modifier.height(7.dp))

        // SpaceBetween pushes the date to the start edge and the status to the end edge, and Top
        // alignment lines up their first lines if either one wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {

            Text(
                modifier = Modifier,
                text = syncableLog.date,
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )

            Text(
                modifier = Modifier,
                text = syncableLog.logStatus,
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )

        }
    }
}
