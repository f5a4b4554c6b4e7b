/*
 * Builds the diagnostics screen of the help navigation graph as a Compose list of tappable rows.
 * Most rows push another route onto helpNavController, and the back arrow and system back pop it
 * again. The email row opens a confirmation dialog, builds a support message on the IO dispatcher,
 * then switches to Main to start a chooser. A screen-level loading flag shows a spinner over the
 * list while that message is built. A logging verbosity section follows the menu rows.
 */
package quabevio.melvovio.fragments.help.views

import android.content.Intent
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.CommonRowMenuItem
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.sync.navigation.SyncScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.mainForegroundColor
import unnamed.foregroundForAccentColor
import unnamed.accentColor
import quabevio.melvovio.util.SupportEmailUtil

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.libraryBackgroundColor

/**
 * Row whose background and text colors swap while pressed. Both animations read the one isPressed
 * state that the clickable's interaction source feeds, so they change together.
 */
@Composable
private fun DiagnosticItem(title: String, onClick: () -> Unit){

    // remember keeps the same source across recompositions; a fresh one each time would lose a
    // press that is in progress.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true on press and false again on release or cancel.
    val isPressed = interactionSource.collectIsPressedAsState()
    // For example, pressing sets the target to accentColor and the colour animates from the
    // library background toward it; releasing animates it back.
    val bgcolor = animateColorAsState(
        targetValue = isPressed.value.let {
            if (it) accentColor(QuabeVioTheme) else libraryBackgroundColor(QuabeVioTheme)
        },
        label = "bgcolor animation",
    )
    // Mirrors the background choice so the text switches to the colour meant for the accent while
    // the row is accent-coloured.
    val fgcolor = animateColorAsState(
        targetValue = isPressed.value.let {
            if (it) foregroundForAccentColor(QuabeVioTheme) else mainForegroundColor(QuabeVioTheme)
        },
        label = "fgcolor animation",
    )

    // clickable comes before background and padding, so the touch area spans the full 54dp row
    // including its 16dp side padding, and the indication draws over the animated background.
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(54.dp)
        .clickable(
            interactionSource,
            indication = LocalIndication.current,
            onClick = onClick
        )
        .background(bgcolor.value)
        .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // This 10dp adds to the row's 16dp padding, so the title starts 26dp from the edge.
        Text(
            modifier = Modifier.padding(start = 10.dp),
            text = title,
            color = fgcolor.value,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}

/**
 * The dialog never hides itself; the caller owns its visibility, so both callbacks must clear it.
 * Button labels are uppercased with the device's default locale.
 */
@Composable
fun DiagnosticsEmailPopup(onDismiss: () -> Unit, onConfirm: () -> Unit){
    CustomAlertDialog(
        onDismiss = onDismiss,
        title = stringResource(quabevio.melvovio.R.string.settings_send_diagnostics),
        text = stringResource(quabevio.melvovio.R.string.settings_support_email_msg),
        onConfirmButton = {
            OTTextOnlyButton(
                stringResource(quabevio.melvovio.R.string.settings_continue).uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                onConfirm
            )
        },
        onDismissButton = {
            OTTextOnlyButton(
                stringResource(quabevio.melvovio.R.string.cancel).uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otDestructiveColor,
                onButtonClick = onDismiss
            )
        }
    )
}

@Composable
fun DiagnosticsMenuScreen(helpNavController: NavHostController) {

    // The system back handler and the top bar arrow share this lambda, so both pop the same entry.
    val onBackPressed: () -> Unit = { helpNavController.popBackStack() }

    BackHandler(onBack = onBackPressed)

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Held outside the Column so the spinner can be drawn over the whole Box, not just the list.
    val loading = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(quabevio.melvovio.R.string.setting_bible_diagnostics),
                onBackPressed = onBackPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddings ->
        Box(modifier = Modifier.padding(paddings), contentAlignment = Alignment.TopStart){
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Set by the first row, and cleared by either dialog callback.
                val showEmailDiagnosticDialog = remember { mutableStateOf(false) }
                DiagnosticItem(title = stringResource(quabevio.melvovio.R.string.setting_email_diagnostic_info)) {
                    showEmailDiagnosticDialog.value = true
                }
                OTHorizontalDivider()
                if (showEmailDiagnosticDialog.value) {
                    // onConfirm hides the dialog, sets loading and only then launches the work, so
                    // the spinner is up before the message build begins.
                    DiagnosticsEmailPopup(
                        onDismiss = { showEmailDiagnosticDialog.value = false },
                        onConfirm = {
                            showEmailDiagnosticDialog.value = false
                            loading.value = true
                            coroutineScope.launch(Dispatchers.IO) {
                                // Runs on Dispatchers.IO because the build may fetch data
                                // (canFetchCoreData = true); its result becomes the chooser's
                                // target.
                                val intent = SupportEmailUtil.startBuildMessageTask(
                                    context,
                                    arrayOf("\n", "\n", "\n"),
                                    canFetchCoreData = true,
                                    sendDiagnostics = true
                                )

                                // UI state and activity start must happen on Main. loading is
                                // cleared before the resolve check, so the spinner goes away
                                // whether the chooser opens or the toast shows.
                                withContext(Dispatchers.Main) {
                                    loading.value = false
                                    // Wraps the message intent in a system chooser titled "Request
                                    // Help…".
                                    val shareIntent = Intent.createChooser(intent, "Request Help…")
                                    // If the intent can be handled then start, otherwise show an error
                                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                                        // context is the LocalContext captured when the screen was
                                        // composed.
                                        context.startActivity(shareIntent)
                                    } else {
                                        Toast.makeText(context, quabevio.melvovio.R.string.unknown_error, Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    )
                }
                // Each navigate pushes onto the help back stack, so back returns to this screen.
                DiagnosticItem(title = stringResource(quabevio.melvovio.R.string.sync_log)) {
                    helpNavController.navigate(SyncScreenRoutes.SyncLogMenuScreen.route)
                }
                OTHorizontalDivider()
                // Same pattern as the sync log row, with a route from the help graph.
                DiagnosticItem(title = stringResource(quabevio.melvovio.R.string.support_commands)) {
                    helpNavController.navigate(HelpScreenRoutes.SupportCommandsScreen.route)
                }
                OTHorizontalDivider()
                // This last menu row has no divider after it; the verbosity heading follows
                // directly.
                DiagnosticItem(title = stringResource(quabevio.melvovio.R.string.my_stuff_annotation_updater)) {
                    helpNavController.navigate(HelpScreenRoutes.AnnotationUpdater.route)
                }

                // An extension on ColumnScope, so it can only be called inside a Column like this
                // one.
                LoggingVerbosity()
            }

            // Declared after the Column in the Box, so the spinner draws on top of the list.
            if (loading.value) {
                LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}

/**
 * The heading is uppercased with Locale.ROOT rather than the default locale, so the casing does
 * not depend on the device language.
 */
@Composable
private fun ColumnScope.LoggingVerbosity(){
    Text(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 7.dp),
        text = stringResource(quabevio.melvovio.R.string.setting_logging_verbosity).uppercase(Locale.ROOT),
        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )

    // Groups the three levels in one rounded 4dp card inset 16dp from each side.
    Surface(
        modifier = Modifier.padding(horizontal = 16.dp),
        shape = RoundedCornerShape(4.dp),
        color = QuabeVioTheme.colors.otSecondaryBackground,
    ) {
        Column {
            VerbosityItem(level = "ERROR"){

            }
            // Uses the main background colour so each divider reads as a thin gap between the
            // card's rows.
            OTHorizontalDivider(color = QuabeVioTheme.colors.otMainBackground)
            VerbosityItem(level = "DEBUG"){

            }
            OTHorizontalDivider(color = QuabeVioTheme.colors.otMainBackground)
            VerbosityItem(level = "VERBOSE"){

            }
        }
    }

    // Warning text under the card, inset 20dp, slightly more than the card's 16dp.
    Text(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 7.dp),
        text = stringResource(quabevio.melvovio.R.string.setting_serious_warning_msg),
        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

/**
 * Passes the level string straight through as the displayed item name.
 */
@Composable
private fun VerbosityItem(level: String, onClick: () -> Unit){
    CommonRowMenuItem(itemName = level, onClick = onClick)
}
