/*
 * Compose screen for creating or editing a highlighter whose name, brush type, intensity,
 * underline thickness and color live in a HighlighterCreationOrEditStateModel. The screen reads
 * each value from the model and hands every change back through the model's callbacks, so the
 * model is the single owner of the data. The sliders keep a local draft value and report to the
 * model only when the user finishes an interaction. Color is chosen in a dialog controlled by a
 * local flag, and only a confirmed choice is written to the model. Save calls onSave and then
 * leaves the screen the same way the back arrow does.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.annotations.models.stateModels.HighlighterCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationEditTextField
import quabevio.melvovio.fragments.annotations.views.common.HighlighterIcon
import quabevio.melvovio.fragments.annotations.views.common.HighlighterIconColorComparison
import quabevio.melvovio.themes.QuabeVioTheme

import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController

import java.util.Locale

// Brush types: 1 = highlight, 2 = underline
@Composable
private fun BrushTypeRadioButtons(currentBrushType: Int, onBrushTypeSelected: (Int) -> Unit) {
    // The Row click and the RadioButton click each pass the same brush type, so tapping the label
    // selects it as well. The selected state comes only from currentBrushType, so nothing changes
    // on screen until the caller updates that value.
    Column {
        Row(
            modifier = Modifier.clickable { onBrushTypeSelected(1) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = currentBrushType == 1,
                onClick = { onBrushTypeSelected(1) },
                colors = RadioButtonDefaults.colors(
                    selectedColor = QuabeVioTheme.colors.otAccentColor
                )
            )
            Spacer(modifier = Modifier.width(3.dp))
            Text(
                text = stringResource(R.string.highlighter_type_highlight),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }

        Row(
            modifier = Modifier
                .clickable { onBrushTypeSelected(2) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = currentBrushType == 2,
                onClick = { onBrushTypeSelected(2) },
                colors = RadioButtonDefaults.colors(
                    selectedColor = QuabeVioTheme.colors.otAccentColor
                )
            )
            Spacer(modifier = Modifier.width(3.dp))
            Text(
                text = stringResource(R.string.highlighter_type_underline),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}

/**
 * Shared by the intensity and thickness settings. The callback is named changeIntensity, but it
 * receives whatever value the caller's slider produces, including thickness.
 */
@Composable
private fun HighlighterSlider(
    initialValue: Float,
    sliderLabel: String,
    changeIntensity: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int
) {


    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = sliderLabel,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        // remember has no key, so initialValue is read only when this slider first enters
        // composition. A later change to the model's value does not move the thumb.
        var sliderValue by remember{ mutableStateOf(initialValue) }
        Spacer(modifier = Modifier.width(16.dp))
        // Dragging updates only sliderValue. onValueChangeFinished passes the last value to the
        // model once, so the model does not get a call on every drag frame.
        Slider(
            value = sliderValue,
            onValueChange = { sliderValue = it },
            modifier = Modifier.weight(1f),
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = { changeIntensity(sliderValue) },
            colors = SliderDefaults.colors(
                thumbColor = QuabeVioTheme.colors.otAccentColor,
                activeTrackColor = QuabeVioTheme.colors.otAccentColor66
            )
        )
    }
}

/**
 * Dialog for picking a color. It returns a color only through onConfirm. Dismissing it by tapping
 * outside or pressing back calls onDismiss, which returns nothing.
 */
@Composable
private fun ColorPickerDialog(
    initialColor: Color = QuabeVioTheme.colors.otDefaultHighlighterColor,
    onDismiss: () -> Unit,
    onConfirm: (Color) -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        // chosenColor starts at initialColor, so pressing OK without touching the picker confirms
        // the starting color. The caller removes the dialog from composition when it closes, so
        // each opening starts again from its initialColor.
        var chosenColor by remember{ mutableStateOf(initialColor) }
        // One controller is given to both the HSV wheel and the brightness slider, so both adjust
        // the same color that onColorChanged reports.
        val controller = rememberColorPickerController()
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            Text(
                stringResource(R.string.pick_color),
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(top = 20.dp)
                    .absolutePadding(left = 16.dp),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            Spacer(modifier = Modifier.height(25.dp))
            HsvColorPicker(
                modifier = Modifier
                    .size(250.dp)
                    .padding(horizontal = 16.dp),
                controller = controller,
                onColorChanged = {colorEnvelope ->
                    chosenColor = colorEnvelope.color
                },
                initialColor = initialColor
            )
            Spacer(modifier = Modifier.height(25.dp))
            BrightnessSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .padding(horizontal = 16.dp),
                controller = controller
            )
            Spacer(modifier = Modifier.height(10.dp))

            // Shows the starting color next to the current pick, so the user can compare them
            // before confirming.
            HighlighterIconColorComparison(initialColor, chosenColor)
            // The OK label is uppercased with the device's default locale, so the casing follows
            // the user's language rules.
            OTTextOnlyButton(
                buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otBlackOrWhite,
                onButtonClick = { onConfirm(chosenColor) },
                modifier = Modifier.align(Alignment.End)
            )
        }

    }
}

@Composable
fun HighlighterCreationOrEditorScreen(
    highlighterStateModel: HighlighterCreationOrEditStateModel,
    annotationNavController: NavHostController
) {
    val defaultHighlighterColor = QuabeVioTheme.colors.otDefaultHighlighterColor
    // The Unit key makes this effect run once each time the screen enters composition. It fills in
    // the theme default only when the model has no color yet, and it never overwrites a color that
    // is already set. The theme color is read into defaultHighlighterColor during composition so
    // the effect can use it.
    LaunchedEffect(Unit) {
        if(highlighterStateModel.currentColor == null)
            highlighterStateModel.changeColor(defaultHighlighterColor)
    }

    // Used by the system back handler, the top bar arrow and Save, so all three exits pop the same
    // navigation back stack.
    fun onBackPressed() {
        annotationNavController.popBackStack()
    }

    // While this screen is composed, the system back press is handled here instead of by the
    // default handler.
    BackHandler(onBack = ::onBackPressed)

    // Stored with remember rather than a saveable state, so an open dialog does not survive a
    // configuration change.
    var showColorPickerDialog by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopBarWithBackArrow(stringResource(R.string.highlighter_manage_highlighter), ::onBackPressed)
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.highlight_name),
                        modifier = Modifier.absolutePadding(left = 16.dp),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    AnnotationEditTextField(
                        text = highlighterStateModel.highlighterName,
                        onTextChange = highlighterStateModel.updateHighlighterName,
                        placeholder = stringResource(R.string.annotations_tap_to_edit_title),
                        modifier = Modifier
                            .weight(1f)
                            .absolutePadding(right = 16.dp)
                    )
                }
                OTHorizontalDivider(
                    modifier = Modifier.padding(
                        vertical = 8.dp
                    )
                )

                BrushTypeRadioButtons(
                    highlighterStateModel.currentBrushType,
                    highlighterStateModel.changeBrushType
                )
                OTHorizontalDivider()
                // Intensity runs continuously from 0 to 100 and is truncated before it reaches the
                // model. For example, 57.8 becomes the Int 57 and is then passed as a Long.
                HighlighterSlider(
                    initialValue = highlighterStateModel.currentIntensity.toFloat(),
                    sliderLabel = stringResource(R.string.annotations_intensity),
                    changeIntensity = { newValue ->
                        highlighterStateModel.changeIntensity(newValue.toInt().toLong()) },
                    valueRange = 0f..100f,
                    steps = 0
                )

                // The thickness slider is shown only for brush type 2 (underline). Choosing
                // highlight only hides the slider; nothing here resets the model's thickness.
                if (highlighterStateModel.currentBrushType == 2) {
                    HighlighterSlider(
                        initialValue = highlighterStateModel.currentThickness.toFloat(),
                        sliderLabel = stringResource(R.string.highlighter_setting_thickness),
                        changeIntensity = {
                            newValue -> highlighterStateModel.changeThickness(newValue.toLong()) },
                        valueRange = 1f..4f,
                        steps = 2
                    )
                }

                // Tapping anywhere on this row, including the icon and the label, opens the color
                // dialog.
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        showColorPickerDialog = true
                    }
                    .absolutePadding(left = 16.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // currentColor can still be null on the first frame, before the LaunchedEffect
                    // has set the default color.
                    HighlighterIcon(highlighterStateModel.currentColor)
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = stringResource(R.string.annotations_color),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )
                }
                Spacer(modifier = Modifier.height(7.dp))

                // onSave runs before the screen is popped, so the model commits the values while
                // it still has them. After that the screen leaves exactly as a back press would.
                OTButton(buttonText = stringResource(R.string.annotations_save).uppercase(Locale.getDefault()), onClick = {
                    highlighterStateModel.onSave()
                    onBackPressed()
                }, modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp))
            }
        }
    )
    if(showColorPickerDialog) {
        // If the model still has no color when the dialog opens, the picker starts from the theme
        // default, the same default the LaunchedEffect uses.
        val initialColor = highlighterStateModel.currentColor
            ?: QuabeVioTheme.colors.otDefaultHighlighterColor
        ColorPickerDialog(
            initialColor = initialColor,
            {showColorPickerDialog = false},
            {color ->
                showColorPickerDialog = false
                // The color reaches the model only on confirm. Closing the dialog and writing the
                // color happen in the same click, so the next composition shows the new icon color
                // with the dialog already gone.
                highlighterStateModel.changeColor(color)
            }
            )
    }
}
