/*
 * Shows a round window-link toggle whose icon follows the model's link state, and can show a
 * one-off tutorial over it. The button slides in and out vertically as its visibility condition
 * changes, and records its own bounds in window coordinates each time it is laid out. When the
 * model asks for the break-link or relink tutorial, those recorded bounds go to a focusable popup.
 * The popup highlights the button and places a label above it. Taps inside the highlight toggle
 * the link and mark the tutorial as shown; taps outside, a back press or an outside click only
 * mark it as shown.
 */
package quabevio.melvovio.fragments.split.views.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.fragments.split.models.WindowLinkEnum
import quabevio.melvovio.fragments.split.models.WindowLinkStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.tutorials.common.DimBackgroundAndHighlightTarget
import quabevio.melvovio.views.tutorials.common.TutorialLabel

@Composable
fun WindowLinkButton(
    windowLinkStateModel: WindowLinkStateModel,
    toolbarVisible: Boolean
) {
    // Collected with no initial value, so the state flow's current value is used from the first
    // composition; the icon and content description both follow it.
    val windowLinkState by windowLinkStateModel.windowLinkState.collectAsStateWithLifecycle()
    val icon =
        when (windowLinkState) {
            WindowLinkEnum.LOCKED -> QuabeVioTheme.icons.otWindowLinkLocked
            WindowLinkEnum.LINKED -> QuabeVioTheme.icons.otWindowLinked
            WindowLinkEnum.UNLINKED -> QuabeVioTheme.icons.otWindowUnlinked
        }

    // Until the flow first emits, the button is treated as enabled, so it can appear before the
    // real value arrives.
    val windowLinkEnabled by windowLinkStateModel.windowLinkEnabled.collectAsStateWithLifecycle(
        initialValue = true
    )

    // Disabled always hides the button. Otherwise, a locked state is shown only while the toolbar
    // is visible. For example, LINKED with the toolbar hidden is shown, but LOCKED with the
    // toolbar hidden is not. The offsets use the full content height, so the button slides from or
    // to just below its own position.
    AnimatedVisibility(
        visible =
            (windowLinkState != WindowLinkEnum.LOCKED || toolbarVisible) &&
                windowLinkEnabled,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        // Starts as Rect.Zero until the first layout pass. It is remembered inside the animated
        // content, so it starts again from zero each time that content re-enters composition.
        val windowLinkRectState = remember { mutableStateOf(Rect.Zero) }

        val toggleWindowLinkState = windowLinkStateModel.onWindowLinkToggled
        val interactionSource = remember { MutableInteractionSource() }
        Surface(
            modifier =
                Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = toggleWindowLinkState
                    ).onGloballyPositioned {
                        // Bounds are recorded only while the coordinates are attached to the
                        // layout.
                        if (it.isAttached) {
                            windowLinkRectState.value = it.boundsInWindow()
                        }
                    },
            shape = CircleShape,
            color = QuabeVioTheme.colors.otWindowLinkBg
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = windowLinkState.analyticsName,
                modifier = Modifier.padding(5.dp)
            )
        }

        // show tutorial if needed
        if (windowLinkStateModel.showBreakLinkTutorial ||
            windowLinkStateModel.showRelinkTutorial
        ) {
            // When both flags are true, the break-link tutorial takes priority, both for the text
            // and for which one is marked shown, so the two always stay paired.
            val onDismissTutorial = {
                if (windowLinkStateModel.showBreakLinkTutorial) {
                    windowLinkStateModel.onBreakLinkTutorialShown()
                } else {
                    windowLinkStateModel.onRelinkTutorialShown()
                }
            }
            // Read during composition, so a later layout that updates the state recomposes the
            // tutorial with the new bounds.
            val windowLinkRect = windowLinkRectState.value
            val tutorialText =
                if (windowLinkStateModel.showBreakLinkTutorial) {
                    stringResource(R.string.window_link_tap_to_link)
                } else {
                    stringResource(R.string.window_link_tap_again_to_keep)
                }
            // A tap on the highlighted button toggles the link first and then marks the tutorial
            // as shown.
            BreakLinkOrRelinkTutorial(
                windowLinkRect = windowLinkRect,
                label = tutorialText,
                onWindowLinkToggled = {
                    windowLinkStateModel.onWindowLinkToggled()
                    onDismissTutorial()
                },
                onDismissTutorial = onDismissTutorial
            )
        }
    }
}

@Composable
private fun BreakLinkOrRelinkTutorial(
    windowLinkRect: Rect,
    label: String,
    onWindowLinkToggled: () -> Unit,
    onDismissTutorial: () -> Unit
) {
    val localDensity = LocalDensity.current
    // The direction is fixed, so the physical left navigation-bar inset is used even in
    // right-to-left layouts.
    val layoutDirection = LayoutDirection.Ltr
    val leftInset = WindowInsets.navigationBars.getLeft(localDensity, layoutDirection)
    // The top system-bar inset is subtracted from the window rect below.
    val layoutTop = WindowInsets.systemBars.getTop(localDensity)
    Popup(
        onDismissRequest = onDismissTutorial,
        properties =
            PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                excludeFromSystemGesture = true
            )
    ) {
        // the window rect is in window coordinates; shift it into the popup's space
        val popupRect =
            Rect(
                left = windowLinkRect.left - leftInset,
                top = windowLinkRect.top - layoutTop,
                right = windowLinkRect.right - leftInset,
                bottom = windowLinkRect.bottom - layoutTop
            )
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // For example, a button with left 300 and top 900 in the window, a 40px left inset and
            // a 60px top inset is highlighted at (260, 840) in the popup. Dimming is turned off,
            // so only the circular target region is handled.
            DimBackgroundAndHighlightTarget(
                targetOffset = popupRect.topLeft,
                targetSize = popupRect.size,
                onTouchInsideTargetRect = onWindowLinkToggled,
                onTouchOutsideTargetRect = onDismissTutorial,
                isCircle = true,
                shouldDim = false
            )
            // Anchored at the top-center of the shifted rect and drawn above the button.
            TutorialLabel(
                label = label,
                null,
                targetOffset = popupRect.topCenter,
                isAbove = true
            )
        }
    }
}
