/*
 * Renders the sync log menu: one row per data set, each with its label and a status taken from its
 * status code, and tapping a row opens that set's log list. SyncLogMenuScreen reads syncablesList,
 * hasSyncError and loading from SyncLogMenuStateModel, and reports email progress back through
 * onDiagnosticsEmailLoading. When the account is authenticated and a sync error is recorded, a
 * button opens a confirmation popup. Confirming builds a support email on the IO dispatcher, then
 * on the main thread clears the loading flag and opens a chooser. SyncItem uses one interaction
 * source both for click handling and for its pressed-state color animations.
 */
package quabevio.melvovio.fragments.sync.views

import android.content.Intent
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.help.views.DiagnosticsEmailPopup
import quabevio.melvovio.fragments.sync.data.SyncableDataSets
import quabevio.melvovio.fragments.sync.navigation.SyncScreenRoutes
import quabevio.melvovio.fragments.sync.stateModels.SyncLogMenuStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.SupportEmailUtil

import core.otFoundation.settings.MelvoVioAccountManager

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
private fun SyncItem(
    sets: SyncableDataSets,
    click: () -> Unit
) {
    // Remembered so the same source survives recomposition; it is also handed to clickable below,
    // which is what makes isPressed follow touches on this row.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While the row is held, the background animates to the accent color and the text colors
    // switch to the accent-contrast foreground; on release they animate back.
    val bgColor by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otAccentColor
        } else {
            QuabeVioTheme.colors.otLibraryBackground
        },
        label = "bgcolor animation"
    )
    val fgColor by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otMainForeground
        },
        label = "fgcolor animation"
    )
    // Drives both the status line and the chevron tint, so the two change color together on press.
    val subColor by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otTertiaryForeground
        },
        label = "fgcolor animation"
    )

    // The background comes before padding, so it fills the whole row. The clickable comes after
    // padding, so it covers only the area inside the 16 dp horizontal and 6 dp vertical padding.
    // With indication set to null there is no ripple, and the animated colors are the only press
    // feedback.
    Row(
            modifier = Modifier
            .background(bgColor)
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 6.dp
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = click
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = sets.label,
                color = fgColor,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Maps the numeric status to a string. For example, 1 shows successful, 0 failed, -2
            // cancelled and 2 the maintenance message. Any other value, such as -1 or 3, falls
            // through to unknown.
            Text(
                text = stringResource(
                    when (sets.statusCode) {
                        -2 -> R.string.cancelled
                        0 -> R.string.failed
                        1 -> R.string.successful
                        2 -> R.string.sync_offline_for_maintenance
                        else -> R.string.unknown
                    }
                ),
                color = subColor,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otChevronRight),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = subColor
        )
    }
}

/**
 * Hosts the list of sync rows and the optional support-email flow. Navigation goes through
 * syncNavController, and finish is used for both the system back action and the top bar.
 */
@Composable
fun SyncLogMenuScreen(
    syncLogStateModel: SyncLogMenuStateModel,
    syncNavController: NavHostController,
    finish: () -> Unit,
) {
    // Routes the system back gesture to finish, the same callback the top bar receives, so both
    // exits behave alike.
    BackHandler(
        onBack = finish
    )
    val context = LocalContext.current
    // Scoped to this composition, so the email-building job launched below is cancelled if the
    // screen leaves composition before it completes.
    val coroutineScope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            BasicTopBarWithDivider(header = stringResource(R.string.sync_log), finish)
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each row navigates with the set's id and label as route arguments. A divider
                // follows every row, including the last one.
                syncLogStateModel.syncablesList.forEach { set ->
                    SyncItem(set) {
                        syncNavController.navigate(
                            SyncScreenRoutes.SyncLogListScreen.withArgs(set.id, set.label)
                        )
                    }
                    OTHorizontalDivider()
                }
                // The button and dialog are composed only when both conditions hold; if either
                // turns false, the whole block, dialog included, drops out of composition.
                if (MelvoVioAccountManager.getInstance().isAuthenticated && syncLogStateModel.hasSyncError) {
                    Spacer(modifier = Modifier.height(10.dp))
                    // Declared inside the conditional block, so this flag starts again at false
                    // whenever the block re-enters composition.
                    var showEmailDiagnosticDialog by remember { mutableStateOf(false) }
                    OTButton(
                        buttonText = stringResource(R.string.sync_email_support_with_diags).uppercase(Locale.getDefault()),
                        onClick = {
                            showEmailDiagnosticDialog = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 16.dp,
                                vertical = 10.dp
                            ),
                        fontSize = 16.sp
                    )
                    if (showEmailDiagnosticDialog) {
                        DiagnosticsEmailPopup(
                            onDismiss = {
                                showEmailDiagnosticDialog = false
                            },
                            onConfirm = {
                                syncLogStateModel.onDiagnosticsEmailLoading(true)
                                showEmailDiagnosticDialog = false
                                coroutineScope.launch(Dispatchers.IO) {
                                    // Built on the IO dispatcher so that building the message does
                                    // not block the UI thread. The loading flag was already set
                                    // true before launch so the spinner shows while this runs.
                                    val email = SupportEmailUtil.startBuildMessageTask(
                                        context,
                                        arrayOf("\n", "\n", "\n"),
                                        true,
                                        true
                                    )
                                    // State updates and starting an activity must happen on the
                                    // main thread, so the result is handed back here.
                                    withContext(Dispatchers.Main) {
                                        syncLogStateModel.onDiagnosticsEmailLoading(false)
                                        // Wraps the email intent in a system chooser. If no
                                        // activity can resolve it, a long toast with the generic
                                        // error is shown instead of starting the activity.
                                        Intent.createChooser(email, "Request Help\u2026").apply {
                                            if (resolveActivity(context.packageManager) != null) {
                                                context.startActivity(this)
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    R.string.unknown_error,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
            // Placed after the Column inside the same Box, so the spinner is drawn on top of the
            // list rather than replacing it.
            if (syncLogStateModel.loading) {
                LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}
