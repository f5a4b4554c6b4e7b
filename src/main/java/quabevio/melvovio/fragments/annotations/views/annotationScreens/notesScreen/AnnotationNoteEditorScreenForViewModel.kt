/*
 * Renders the note editor's formatting controls in Compose and connects a note editor view model
 * to the editor screen. The view-model entry point turns four state flows into plain state values
 * and passes them, with the window enum and a nav controller, to the state-driven overload.
 * FormatIconDropdownMenuItem builds on StandaloneFormatIcon, turning its click off so that only
 * the menu item handles taps. Colours come from QuabeVioTheme, and press state animates the item
 * background and label.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * A zero radius makes RoundedCornerShape draw square corners, so format icon backgrounds are plain
 * rectangles.
 */
private val roundedCornerSize = 0.dp

/**
 * The note editor for a view model hosted outside the annotation screens' navigation (a fragment),
 * with its own navigation controller.
 */
@Composable
fun AnnotationNoteEditorScreen(noteEditorViewModel: NoteEditorViewModel) {
    // Each flow is collected only while the lifecycle is at least STARTED, and reading value on
    // every recomposition hands the overload a snapshot. rememberNavController keeps one
    // controller across recompositions.
    AnnotationNoteEditorScreen(
        editStateModel = noteEditorViewModel.noteEditorStateModel.collectAsStateWithLifecycle().value,
        toolbarStateModel = noteEditorViewModel.noteEditorToolbarStateModel.collectAsStateWithLifecycle().value,
        quillStateModel = noteEditorViewModel.quillEditorStateModel.collectAsStateWithLifecycle().value,
        purchaseStateModel = noteEditorViewModel.noteEditorPurchaseStateModel.collectAsStateWithLifecycle().value,
        containingWindowEnum = noteEditorViewModel.containingWindowEnum,
        annotationNavController = rememberNavController()
    )
}

@Composable
internal fun FormatIconDropdownMenuItem(icon: ImageVector, isFormatOn: Boolean, onClick: () -> Unit, label: String) {
    // The menu item gets this same source, so its presses drive both colour animations below.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val backgroundColor by animateColorAsState(
        targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otTertiaryBackground,
        label = "bg_indicator"
    )

    // Pressed state wins over format state. A pressed item whose format is on still shows the
    // foreground-for-accent colour, not the accent colour.
    val textColor by animateColorAsState(
        targetValue = if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else if (isFormatOn) {
            QuabeVioTheme.colors.otAccentColor
        } else {
            QuabeVioTheme.colors.otMainForeground
        },
        label = "fgcolor animation"
    )

    // Both the menu item and its leading icon get onClick, but the icon's click is turned off, so
    // one tap fires onClick once.
    DropdownMenuItem(
        modifier = Modifier.background(backgroundColor),
        text = {
            Text(
                label,
                color = textColor,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 16.dp)
            )

        },
        onClick = onClick,
        leadingIcon = {
            StandaloneFormatIcon(icon = icon, isFormatOn = isFormatOn, onClick = onClick, buttonClickEnabled = false)
        },
        interactionSource = interactionSource,
    )
}

@Composable
internal fun StandaloneFormatIcon(
    icon: ImageVector,
    isFormatOn: Boolean,
    onClick: () -> Unit,
    buttonClickEnabled: Boolean = true
) {
    // The icon background shows only whether the format is on. Press feedback comes from the
    // surrounding menu item.
    val backgroundColor = when (isFormatOn) {
        true -> QuabeVioTheme.colors.otAccentColor
        false -> QuabeVioTheme.colors.otFormatIconBackgroundColor
    }

    val corners = RoundedCornerShape(roundedCornerSize)

    // With buttonClickEnabled false, clickable ignores taps, so a parent such as the dropdown item
    // receives them instead.
    Surface(
        modifier = Modifier.clickable(buttonClickEnabled, onClick = onClick),
        shape = corners,
        color = backgroundColor,
    ) {
        // Tint depends on buttonClickEnabled, not isFormatOn, so an icon inside a dropdown item is
        // always drawn with the disabled icon colour.
        val contentColor = if (buttonClickEnabled) QuabeVioTheme.colors.otFormatIconColor else QuabeVioTheme.colors.otFormatIconDisabledColor
        // Half of each padding total goes on each side. A width total of 8.dp puts 4.dp left and
        // 4.dp right, so the background grows by exactly that total around the fixed icon size.
        Icon(
            modifier = Modifier.padding(horizontal = formatIconBackgroundPaddingWidth / 2f, vertical = formatIconBackgroundPaddingHeight / 2f).size(formatIconSizeWidth, formatIconSizeHeight),
            imageVector = icon,
            contentDescription = null,
            tint = contentColor
        )
    }
}
