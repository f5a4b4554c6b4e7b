/*
 * Shows a screen for copying or sharing a verse. Almost everything it displays and every action
 * comes from a CopyVerseStateModel. The title and bottom button switch between share and copy
 * wording based on isSharingVerse. The range arrows, option switches and bottom button only
 * forward taps to the model's callbacks, and the new values come back through the model on
 * recomposition. Apart from scroll position, the only state the screen keeps itself is whether the
 * options panel is open, and back presses pop the navigation stack.
 */
package quabevio.melvovio.fragments.copy.views

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDividerAndActionButton
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.copy.stateModels.CopyVerseStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun CopyVerseView(copyStateModel: CopyVerseStateModel, navController: NavHostController) {

    // The system back handler and the top bar's close icon share this lambda, so both leave the
    // screen the same way.
    val onBackPressed: () -> Unit = { navController.popBackStack() }

    // While this composable is in composition, the system back gesture runs onBackPressed instead
    // of the default back behaviour.
    BackHandler(onBack = onBackPressed)

    // The options panel starts hidden. Because this uses remember and not rememberSaveable, the
    // flag resets whenever the screen leaves composition.
    var showOptions by remember {mutableStateOf(false)}

    Scaffold(
        topBar = {
            Column {
                // The options text button flips showOptions. Opening and closing the panel
                // therefore never touches the state model.
                BasicTopBarWithDividerAndActionButton(
                    header = stringResource(if (copyStateModel.isSharingVerse) R.string.share else R.string.copy_verse),
                    onBackPressed = onBackPressed,
                    icon = Icons.Default.Close,
                    toolbarBgColor = QuabeVioTheme.colors.otPopupBackground,
                    actionButton = {
                        OTTextOnlyButton(stringResource(R.string.options), textColor = QuabeVioTheme.colors.otBlackOrWhiteB3, {showOptions = !showOptions},modifier = Modifier.align(Alignment.CenterEnd), fontSize = 18.sp)
                    }
                )
                // Values and callbacks are passed through unchanged. This view never changes the
                // range itself, so verseRange and decreaseVerseRangeEnabled must be recomputed by
                // the model after each arrow tap.
                VerseRangeSelector(
                    copyStateModel.verseRange,
                    copyStateModel.decreaseVerseRangeEnabled,
                    copyStateModel.onDecreaseVerseRange,
                    copyStateModel.onIncreaseVerseRange
                )
                // This divider always sits under the range row. The options panel, when shown,
                // appears below it.
                OTHorizontalDivider()
                // The panel lives inside the top bar column. When it expands, the top bar grows
                // taller, and the scaffoldPadding given to the content grows with it.
                AnimatedVisibility(visible = showOptions) {
                    // Options needs a ColumnScope receiver. It gets one here from the enclosing
                    // top bar Column, not from the AnimatedVisibility content scope.
                    Options(
                        includeVerseNumbers = copyStateModel.includeVerseNumbers,
                        includeTranslation = copyStateModel.includeTranslation,
                        onToggleVerseNumbersIncluded = copyStateModel.onToggleVerseNumbersIncluded,
                        onToggleTranslationIncluded = copyStateModel.onToggleTranslationIncluded
                    )
                }
            }
        },
        bottomBar = {
            OTButton(
                buttonText = if (copyStateModel.isSharingVerse) stringResource(R.string.share) else stringResource(id = R.string.copy),
                onClick = copyStateModel.onCopyOrShare,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
            )
        },
        containerColor = QuabeVioTheme.colors.otPopupBackground,
        content = { scaffoldPadding: PaddingValues ->

            Column(
                modifier = Modifier
                    .padding(scaffoldPadding)
                    .padding(top = 5.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                    // The verse text is shown as the model provides it. The parent's
                    // verticalScroll lets long passages scroll between the top and bottom bars.
                    // scaffoldPadding is applied before the other paddings, so the text starts
                    // below the top bar, including an open options panel.
                    Text(
                        text = copyStateModel.verseContent,
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro

                    )

            }

        }
    )
}

/**
 * The ColumnScope receiver only limits where this can be called, because the body uses no scope
 * members. It shows two option rows, each followed by a divider.
 */
@Composable
private fun ColumnScope.Options(
    includeVerseNumbers : Boolean,
    includeTranslation : Boolean,
    onToggleVerseNumbersIncluded: (Boolean) -> Unit,
    onToggleTranslationIncluded: (Boolean) -> Unit
){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The switch shows includeVerseNumbers from the model. A tap sends the new Boolean to the
        // callback, and the switch only moves once the model updates that value.
        OptionItem(stringResource(R.string.copy_option_verse_numbers), includeVerseNumbers, onToggleVerseNumbersIncluded)
        OTHorizontalDivider()
        OptionItem(stringResource(R.string.copy_option_translation), includeTranslation, onToggleTranslationIncluded)
        OTHorizontalDivider()
    }
}

/**
 * This row is stateless: checked comes from the caller, and changes are reported only through
 * onCheckedChanged.
 */
@Composable
fun OptionItem(setting: String, checked: Boolean, onCheckedChanged:  (Boolean) -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ){

        // SpaceBetween places the label at the start and the switch at the far end of the
        // full-width row.
        Text(
            text = setting,
            color= QuabeVioTheme.colors.otMainForeground,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        // The switch receives checked and the callback unchanged, so it holds no state of its own.
        OTSwitch(checked, onCheckedChanged)
    }
}

/**
 * The row has a fixed 54dp height, which keeps the top bar's size stable whatever the label
 * length.
 */
@Composable
private fun VerseRangeSelector(
    verseLabel: String,
    decreaseVerseRangeEnabled: Boolean,
    onDecreaseVerse: () -> Unit,
    onIncreaseVerse: () -> Unit
) {
    Row(
        modifier =
        Modifier
            .height(54.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is the resource text, a space, then verseLabel, for example the resource text
        // followed by " 3-5". weight(1f) gives the label all leftover width, so the arrows stay at
        // the end even when the label is long.
        Text(
            text = "${stringResource(R.string.verse_range_colon)} $verseLabel",
            modifier = Modifier.weight(1f),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When decreaseVerseRangeEnabled is false, taps are ignored and the Off tint shows the
            // arrow as inactive. contentDescription is null, so screen readers give this arrow no
            // label.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable(enabled = decreaseVerseRangeEnabled, onClick = onDecreaseVerse),
                tint = if (decreaseVerseRangeEnabled) QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                else QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff
            )
            // Increasing the range is always available; only decreasing can be disabled.
            Icon(
                imageVector = Icons.Default.KeyboardArrowUp,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable(onClick = onIncreaseVerse),
                tint = QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
            )
        }
    }
}
