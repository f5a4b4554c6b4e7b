/*
 * Draws a locked, non-interactive preview of the note formatting toolbar, and any tap on it opens
 * the purchase screen. The preview stacks four layers in the same box: a row of disabled icons
 * sized to the available width, a gradient overlay, a lock icon, and a transparent layer that
 * catches clicks. The toolbar records its own bottom-center position when laid out, and that
 * position places a one-time purchase popup. The popup appears only while the purchase model's
 * flow reports false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorPurchaseStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Shared by all three stacked rows so that the overlay and the click layer cover exactly the icon
 * row.
 */
private val toolbarHeight = 60.dp

@Composable
internal fun GrayedOutEnhancedFormattingToolbar(
    purchaseStateModel: NoteEditorPurchaseStateModel,
    onNavigateToPurchaseScreen: () -> Unit,
) {
    // Fixed icon count. It is compared with fittingIconCount and passed to both icon groups.
    val totalIcons = remember { 12 }
    // Dp plus Dp stays Dp, so dividing a width by this value later gives a plain Float count, not
    // a whole number.
    val widthSizeForEachIcon = formatIconSizeWidth + formatIconBackgroundPaddingWidth
    // bottom center of the toolbar, used to anchor the purchase popup
    var toolbarCoordinates by remember { mutableStateOf(Offset.Zero) }
    Column(modifier = Modifier) {
        Box(modifier = Modifier) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(toolbarHeight)
                    .background(QuabeVioTheme.colors.otLibraryBackground)
                    .clickable(onClick = onNavigateToPurchaseScreen)
                    .onGloballyPositioned { layoutCoordinates ->
                        if (layoutCoordinates.isAttached) {
                            // Stores pixels relative to the parent Box. For example, a 360px-wide
                            // toolbar 120px tall gives (180, 120), which becomes the popup's
                            // anchor below.
                            toolbarCoordinates = layoutCoordinates.boundsInParent().bottomCenter
                        }
                    }
            ) {
                // how many icons fit into the available width
                var fittingIconCount by remember { mutableStateOf((maxWidth - 15.dp) / widthSizeForEachIcon) }
                // The remember above has no key, so without this effect the count would keep its
                // first value after a resize or rotation.
                LaunchedEffect(maxWidth) {
                    fittingIconCount = (maxWidth - 15.dp) / widthSizeForEachIcon
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(toolbarHeight)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The paragraph icon appears only when every icon fits. If each icon took
                    // 30.dp, a 375.dp width gives (375 - 15) / 30 = 12, so it shows, while 345.dp
                    // gives 11 and hides it.
                    if (fittingIconCount >= totalIcons) {
                        // Disabled and given a no-op click, so taps fall through to the layers
                        // that open the purchase screen.
                        StandaloneFormatIcon(
                            icon = QuabeVioTheme.icons.otParagraphFormatIcon,
                            isFormatOn = false,
                            onClick = {},
                            buttonClickEnabled = false,
                        )
                    }
                    Spacer(Modifier.width(5.dp))

                    // Receives both counts so that it can size itself to the space measured above.
                    GrayedOutInlineFormats(totalIcons, fittingIconCount)
                    Spacer(Modifier.width(5.dp))

                    GrayedOutListIcons(totalIcons, fittingIconCount)
                }

                // fading overlay over the grayed out icons
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(toolbarHeight)
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    QuabeVioTheme.colors.otWhiteOrBlack50,
                                    QuabeVioTheme.colors.otWhiteOrBlack,
                                )
                            )
                        )
                ) {}

                // Placed after the gradient so it is drawn above it, and before the click layer so
                // it does not absorb taps.
                LockIcon()

                // transparent layer that catches clicks over the whole toolbar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(toolbarHeight)
                        .background(QuabeVioTheme.colors.otTransparent)
                        .clickable(onClick = onNavigateToPurchaseScreen)
                ) {}
            }

            // Starts as null until the flow emits, so nothing shows before the stored value is
            // known.
            val alreadyShownPurchasePopup =
                purchaseStateModel.alreadyShownPurchasePopup.collectAsStateWithLifecycle(initialValue = null).value
            // Only an explicit false shows the popup. Both null and true hide it.
            if (alreadyShownPurchasePopup == false) {
                val popupMaxWidth = 200.dp
                val density = LocalDensity.current
                // center the popup below the toolbar, keeping it on screen
                var popupOffsetX = toolbarCoordinates.x - with(density) { (popupMaxWidth / 2).toPx() }
                if (popupOffsetX < 0f) {
                    popupOffsetX = with(density) { (16.dp + popupMaxWidth / 2).toPx() }
                }
                // The offset is measured from the enclosing Box, and y places the popup's top at
                // the toolbar's bottom edge. With focusable false, the popup does not take input
                // focus from the rest of the screen.
                Popup(
                    offset = IntOffset(popupOffsetX.toInt(), toolbarCoordinates.y.toInt()),
                    onDismissRequest = purchaseStateModel.onDismissPurchasePopup,
                    properties = PopupProperties(
                        focusable = false,
                        dismissOnBackPress = true,
                        dismissOnClickOutside = true,
                        excludeFromSystemGesture = false,
                        usePlatformDefaultWidth = false,
                    )
                ) {
                    // Makes the arrow and the body one tap target that leads to the purchase
                    // screen.
                    Column(
                        modifier = Modifier.clickable(onClick = onNavigateToPurchaseScreen),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // arrow pointing at the toolbar
                        Surface(
                            modifier = Modifier
                                .offset(y = 12.5.dp)
                                .size(25.dp)
                                .rotate(45f),
                            shape = RoundedCornerShape(topStart = 4.dp),
                            color = QuabeVioTheme.colors.otTutorialToastBackgroundColor,
                        ) {}
                        // Same width as popupMaxWidth, so the half-width subtracted in the offset
                        // calculation lines up with this body's center.
                        Surface(
                            modifier = Modifier.width(popupMaxWidth),
                            shape = RoundedCornerShape(4.dp),
                            color = QuabeVioTheme.colors.otTutorialToastBackgroundColor,
                        ) {}
                    }
                }
            }
        }
    }
}
