/*
 * Shows the note editor's font sizes as a list of radio-button rows and applies the one the user
 * taps. The screen reads the sizes and the current size from the state model and hands a callback
 * to FontSizesLazyList, which draws one FontSizeItem per size. A tap records the size through the
 * state model and then pops the annotation navigation back stack. Each row animates its colours
 * from a pressed-state flag.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationChangeNoteEditorFontSizeStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils


/**
 * Hosts the list inside a Scaffold with an empty top bar; the back-press behaviour depends on the
 * containing window.
 */
@Composable
fun AnnotationChangeNoteEditorFontSizeScreen(
    fontSizeStateModel: AnnotationChangeNoteEditorFontSizeStateModel,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController,
) {

    // In a split window the empty lambda still takes the back press, so system back does nothing
    // while this screen is shown; elsewhere it pops the annotation back stack.
    BackHandler(
        onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            {
            }
        } else {
            {
                annotationNavController.popBackStack()
            }
        }
    )

    // On tablets the screen gets a fixed 500 by 800 dp panel, clipped so the scaffold background
    // keeps the rounded corners; on phones it fills the available space.
    val screenModifier = if (UIUtils.isTablet()) {
        Modifier
            .size(width = 500.dp, height = 800.dp)
            .clip(RoundedCornerShape(5.dp))
    } else {
        Modifier.fillMaxSize()
    }



    Scaffold(
        topBar = { },
        containerColor = QuabeVioTheme.colors.otTertiaryBackground,
        modifier = screenModifier
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {

            FontSizesLazyList(
                fontSizeStateModel.fontSizes,
                fontSizeStateModel.currentFontSize,
                { newFontSize ->
                    fontSizeStateModel.onFontSizeSelected(newFontSize)
                    // The size is stored before the pop, so the selection is recorded even as the
                    // screen leaves; this pop happens in split-window mode too.
                    annotationNavController.popBackStack()
                }
            )

        }

    }

}


/**
 * Draws one tappable row whose radio button is filled only when its size matches the current one.
 */
@Composable
private fun FontSizeItem(
    fontSize: Int,
    currentFontSize: Int,
    onFontSizeSelected: () -> Unit,
) {

    // The same remembered source goes to clickable below, so its presses drive the animated
    // colours; remember keeps one source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val pressedState = interactionSource.collectIsPressedAsState()

    // While pressed, the background turns to the accent colour and the three foreground colours
    // switch to the colour meant for an accent background, then animate back on release.
    val bgColor = animateColorAsState(
        if (pressedState.value) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otTertiaryBackground,
        label = "bg_indicator"
    )
    val fgColorRadioButtonSelected = animateColorAsState(
        if (pressedState.value) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otAccentColor,
        label = "fgcolor animation"
    )
    val fgColorRadioButtonUnselected = animateColorAsState(
        if (pressedState.value) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otBlackOrWhiteB3,
        label = "fgcolor animation"
    )
    val fgColor = animateColorAsState(
        if (pressedState.value) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )


    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onFontSizeSelected
            )
            .background(bgColor.value)
            .padding(horizontal = 16.dp)
    ) {
        // With onClick null the button takes no clicks of its own, so the whole row handles
        // selection; for example a current size of 16 fills only the row showing 16.
        RadioButton(
            selected = currentFontSize == fontSize,
            onClick = null,
            colors = RadioButtonDefaults.colors(
                selectedColor = fgColorRadioButtonSelected.value,
                unselectedColor = fgColorRadioButtonUnselected.value
            )
        )
        Spacer(modifier = Modifier.Companion.width(16.dp))
        Text(
            text = "$fontSize",
            color = fgColor.value,
            fontSize = 20.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
    }
}


/**
 * Builds one row per size and turns a row's tap into a call carrying that row's size.
 */
@Composable
private fun FontSizesLazyList(
    fontSizes: List<Int>,
    currentFontSize: Int,
    onFontSizeSelected: (Int) -> Unit
) {

    LazyColumn(modifier = Modifier.Companion.fillMaxSize()) {
        // Keys are the size values themselves, so the list must not repeat a size, as LazyColumn
        // needs unique keys.
        items(
            count = fontSizes.size,
            key = { index -> fontSizes[index] },
        ) { index ->
            val fontSize = fontSizes[index]
            // Each row's lambda captures its own size, so tapping the row showing 20 passes 20 to
            // the callback.
            FontSizeItem(fontSize, currentFontSize, { onFontSizeSelected(fontSize) })
        }
        item { }
    }

}
