/*
 * Shows a screen that tracks a database optimization across seven data areas and lets the user act
 * once it ends. The entry composable collects one progress flow per area from the view model and
 * draws a row for each. It also collects a completion state that drives the bottom bar. Each row
 * turns its number into a state with
 * DatabaseOptimizationStateEnum.getOptimizationStateFromProgress, and that state picks its colours
 * and indicator. Button presses in the bottom bar go back to the view model only as
 * DatabaseOptimizationFinishedActionsEnum values through its callback, so this file decides
 * nothing beyond what is drawn.
 */
package quabevio.melvovio.databaseOptimization.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTOutlinedButton
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationCompletionEnum
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationStateEnum
import quabevio.melvovio.databaseOptimization.viewModels.DatabaseOptimizationViewModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Builds the footer in a fixed order: divider, title, optional detail, then the buttons for the
 * current completion state. No button acts on its own; each one only hands an action value to
 * onDatabaseOptimizationAction.
 */
@Composable
private fun DatabaseOptimizationBottomBar(
    completionState: DatabaseOptimizationCompletionEnum,
    onDatabaseOptimizationAction: (DatabaseOptimizationFinishedActionsEnum) -> Unit,
)
{
    // Both values are vals, so each branch of the when below must assign each of them exactly
    // once; a completion state with no branch would leave them unassigned.
    val title:String
    val detail:String?

    when (completionState) {
        DatabaseOptimizationCompletionEnum.IN_PROGRESS -> {
            title = stringResource(id = R.string.data_optimization_underway)
            detail = null
        }

        DatabaseOptimizationCompletionEnum.SUCCESS -> {
            title = stringResource(id = R.string.data_optimization_complete)
            detail = stringResource(id = R.string.olive_tree_needs_to_restart)
        }

        DatabaseOptimizationCompletionEnum.FAILED -> {
            title = stringResource(id = R.string.data_optimization_failed)
            detail = stringResource(id = R.string.data_optimization_failed_body)
        }
    }
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OTHorizontalDivider()
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            modifier = Modifier,
            text = title,
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            fontFamily = QuabeVioTheme.typography.roboto,
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Only IN_PROGRESS leaves detail null, so the in-progress footer goes straight from the
        // title and its 20dp spacer to the button, without the second spacer.
        if (detail != null) {
            Text(
                modifier = Modifier,
                text = detail,
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.roboto
            )
            Spacer(modifier = Modifier.height(20.dp))
        }

        // IN_PROGRESS and SUCCESS share one OK button that differs only in text colour, while
        // FAILED shows a pair of buttons instead.
        when (completionState) {

            DatabaseOptimizationCompletionEnum.IN_PROGRESS, DatabaseOptimizationCompletionEnum.SUCCESS -> {
                val okColor:Color
                // While in progress the OK button is drawn in the dimmed colour, but its click
                // still sends COMPLETE.
                val isSuccessfulCompletion = (completionState == DatabaseOptimizationCompletionEnum.SUCCESS)
                okColor = if (isSuccessfulCompletion)
                    QuabeVioTheme.colors.otWhiteOrBlack
                else
                    QuabeVioTheme.colors.otBlackOrWhite61

                // The button is aligned to the column's end, so it sits at the right edge inside
                // the 16dp horizontal padding; a press always sends COMPLETE.
                OTButton(
                    buttonText = stringResource(id = R.string.ok),
                    onClick = {  onDatabaseOptimizationAction(DatabaseOptimizationFinishedActionsEnum.COMPLETE)},
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(12.dp),
                    textColor = okColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                )
            }

            DatabaseOptimizationCompletionEnum.FAILED -> {
                // The Row itself is aligned to the column's end, which keeps the two failure
                // buttons together on the right. They are separated by the 5dp spacer plus each
                // button's 12dp padding.
                Row(
                    modifier = Modifier
                        .align(Alignment.End),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    OTButton(
                        buttonText = stringResource(id = R.string.about_info_email_support),
                        onClick = {  onDatabaseOptimizationAction(DatabaseOptimizationFinishedActionsEnum.EMAIL_SUPPORT)},
                        modifier = Modifier.padding(12.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    // Sends SKIP. It is drawn as an outlined button next to the filled
                    // email-support button, which sends EMAIL_SUPPORT.
                    OTOutlinedButton(
                        buttonText = stringResource(id = R.string.skip_for_now),
                        onClick = {  onDatabaseOptimizationAction(DatabaseOptimizationFinishedActionsEnum.SKIP)},
                        modifier = Modifier.padding(12.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                    )
                }
            }
        }
    }
}
/**
 * Draws one area's status line. Which progress values count as not started, in progress, success
 * or failed is decided by the enum, not here; this function only maps the resulting state to
 * visuals.
 */
@Composable
private fun DatabaseOptimizationMigrationRow(
    progress: Double,
    databasesBeingOptimized: String,
) {
    val optimizationState = DatabaseOptimizationStateEnum.getOptimizationStateFromProgress(progress)

    // The modifier is built up before the padding is chained on, so for an in-progress row the
    // rounded background also covers the padded area and the whole row is highlighted.
    var modifier: Modifier = Modifier
    if (optimizationState == DatabaseOptimizationStateEnum.IN_PROGRESS) {
        modifier = modifier.background(
            color = QuabeVioTheme.colors.otBlackOrWhite1F,
            shape = RoundedCornerShape(90)
        )
    }

    val iconColor: Color
    val textColor: Color

    // Any state other than SUCCESS and IN_PROGRESS, such as FAILED or NOT_STARTED, dims both the
    // icon and the text to the 61 colour. SUCCESS and IN_PROGRESS use the accent colour for the
    // icon and full-strength text.
    if(
        optimizationState !=  DatabaseOptimizationStateEnum.SUCCESS
        && optimizationState != DatabaseOptimizationStateEnum.IN_PROGRESS
    )
    {
        iconColor = QuabeVioTheme.colors.otBlackOrWhite61
        textColor = QuabeVioTheme.colors.otBlackOrWhite61
    }
    else
    {
        iconColor = QuabeVioTheme.colors.otAccentColor
        textColor = QuabeVioTheme.colors.otBlackOrWhite
    }

    Row(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (optimizationState == DatabaseOptimizationStateEnum.IN_PROGRESS) {
            // Only the in-progress state shows a determinate spinner. The progress is passed
            // through as the indicator's fraction, which Compose reads on a 0 to 1 scale; for
            // example, 0.25 draws a quarter arc.
            CircularProgressIndicator(
                progress = { progress.toFloat() },
                modifier = Modifier.size(20.dp),
                color = iconColor,
                strokeWidth = 1.dp,
                trackColor = ProgressIndicatorDefaults.circularIndeterminateTrackColor
            )
        }
        else {
            // The icon lives in remembered state, and each pass through this branch reassigns it
            // from the current state before it is drawn. For example, SUCCESS gives a check
            // circle, FAILED a cancel mark and NOT_STARTED an empty circle.
            var icon: ImageVector? by remember { mutableStateOf(null) }
            if (optimizationState == DatabaseOptimizationStateEnum.SUCCESS) {
                icon = Icons.Outlined.CheckCircleOutline
            }
            else if (optimizationState == DatabaseOptimizationStateEnum.FAILED) {
                icon = Icons.Outlined.Cancel
            }
            else if (optimizationState == DatabaseOptimizationStateEnum.NOT_STARTED) {
                icon = Icons.Outlined.Circle
            }

            // The icon is drawn only once one of the branches above has set it, with the same tint
            // as the dimmed or accent scheme chosen earlier.
            icon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = iconColor
                )
            }
        }
        // The text gets weight 1f, so it takes the width left after the 20dp icon and 10dp gap,
        // and long labels wrap instead of pushing the row wider.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = databasesBeingOptimized,
            color = textColor,
            modifier = Modifier.weight(1f),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = QuabeVioTheme.typography.roboto
        )
    }
}

/**
 * Draws a fixed header with a title and an explanatory line from string resources; it reads no
 * state.
 */
@Composable
internal fun DatabaseOptimizationTopBar()
{
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier,
            text = stringResource(id = R.string.data_optimization),
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            fontFamily = QuabeVioTheme.typography.roboto,
        )
        Spacer(modifier = Modifier.height(15.dp))
        Text(
            modifier = Modifier,
            text = stringResource(id = R.string.data_optimization_take_a_moment),
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.roboto
        )
    }
}

/**
 * Connects the view model to the screen. Each collectAsState call subscribes to its flow while the
 * screen is composed and triggers a recomposition when a new value arrives, so rows and footer
 * follow progress live.
 */
@Composable
fun DatabaseOptimizationView(dbOptimizationViewModel: DatabaseOptimizationViewModel) {
    // The content column scrolls vertically, so all seven rows stay reachable on short screens
    // while the bottom bar stays fixed.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(QuabeVioTheme.colors.otMainBackground),
        topBar = {
        },
        bottomBar = {
            DatabaseOptimizationBottomBar(
                dbOptimizationViewModel.databaseOptimizationCompletionState.collectAsState().value,
                dbOptimizationViewModel.onDatabaseOptimizationActions,
            )
        },
        content = { padding ->
            Column(
                modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.annotationManagerProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.annotations_notes_highlights_etc)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.dailyReadingManagerProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.text_engine_toolbar_reading_plans)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.libraryProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.text_engine_toolbar_library)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.historyManagerProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.reading_history)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.messageDataManagerProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.message_plural)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.storeProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.store)
                )
                DatabaseOptimizationMigrationRow(
                    dbOptimizationViewModel.rcUserQueryProviderProgress.collectAsState().value.toDouble(),
                    stringResource(R.string.split_tab_rg_text)
                )
            }
        }
    )
}
