/*
 * Shows a floating menu of actions over a text selection in the reader. TextSelection builds a
 * list of composable buttons from the window id, scroll mode, verse flag, highlight ids and
 * available audio. It sizes the popup from the button count and turns the selection bounds into
 * pixels. TextSelectionPopupCalculations then picks a placement and offsets from those values. The
 * popup draws TextSelectionPopupContent, which lays the buttons out in up to two rows, plus a
 * triangle pointer on the side the placement names. The action callbacks run only from button
 * clicks; onDismiss is also called directly when the selection has no bounds.
 */
package quabevio.melvovio.fragments.reader.view.popups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.AudioLocation
import unnamed.TextSelection

@Composable
fun TextSelection(
    readerCoreInterface: QuabeVioCoreInterface,
    windowId: Long,
    info: TextSelection,
    scrollMode: Int,
    onDismiss: () -> Unit,
    webViewSize: IntSize,
    onCreateHighlight: () -> Unit,
    onEditHighlight: () -> Unit,
    onSavePassage: () -> Unit,
    onSearch: () -> Unit,
    onLookup: () -> Unit,
    onNote: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onStartPageAt: () -> Unit,
    onListen: (AudioLocation) -> Unit
) {
    // True when the selection carries at least one highlight id; only then is the Edit button
    // added.
    val hasHighlights = (info.highlightIds.count()) > 0
    val isVerse = info.isVerseSelection
    // On window id 3 the whole highlight, note, save and listen block is skipped, and the start
    // page button is excluded. That leaves search, lookup, copy and share, so four buttons in one
    // 280 by 75 dp row.
    val isNotesBookmarkPage = windowId == 3L
    // The start page button appears only in scroll mode 2, and never on the window 3 page.
    val showStartPage = scrollMode == 2 && !isNotesBookmarkPage

    // Holds lambdas rather than composed UI. Each one, with its stringResource call, runs later
    // when the rows invoke it inside the popup.
    val popupActionItems = buildList<@Composable () -> Unit> {
        if (!isNotesBookmarkPage) {
            // Primary highlight actions
            add { PopupAction(QuabeVioTheme.icons.otHighlightsIcon, label = stringResource(R.string.highlight), onClick = onCreateHighlight) }
            if (hasHighlights) {
                add {
                    PopupAction(
                        QuabeVioTheme.icons.otEditHighlightIcons,
                        label = stringResource(R.string.edit),
                        onClick = onEditHighlight
                    )
                }
            }

            // Note and save actions
            add { PopupAction(QuabeVioTheme.icons.otAddNoteIcon, label = stringResource(R.string.note), onClick = onNote) }
            add {
                PopupAction(
                    QuabeVioTheme.icons.otSavedPassagesIcon,
                    label = stringResource(R.string.menu_save),
                    onClick = onSavePassage
                )
            }

            // Audio action (only for verse selections)
            if (isVerse) {
                // remember is keyed on the product and the selection start verse, so the audio
                // location is worked out again whenever either of them changes.
                val productId = readerCoreInterface.GetProductId()
                val startVerseLocation = readerCoreInterface.GetSelectedStartPosition()?.verseLocation
                val audioLocation = remember(productId, startVerseLocation) {
                    AudioUtil.audioLocationForBibleProductIdLocation(
                        productId,
                        startVerseLocation
                    )
                }
                // When no audio location can be derived for the product and verse, no Listen
                // button is added.
                audioLocation?.let {
                    add {
                        PopupAction(
                            QuabeVioTheme.icons.otAudioIcon,
                            label = stringResource(R.string.menu_listen),
                            onClick = { onListen(it) }
                        )
                    }
                }
            }
        }

        // Search and lookup actions
        if (!isVerse || windowId.toInt() == 3) {
            // Search and lookup are offered for non-verse selections, and for verse selections
            // only on window 3.
            add { PopupAction(QuabeVioTheme.icons.otSearch, label = stringResource(R.string.search), onClick = onSearch) }
            add { PopupAction(QuabeVioTheme.icons.otLookupTab, label = stringResource(R.string.lookup), onClick = onLookup) }
        }

        // Start page action
        if (showStartPage) {
            add {
                PopupAction(
                    QuabeVioTheme.icons.otStartPageIcon,
                    label = stringResource(R.string.menu_start_page),
                    onClick = onStartPageAt
                )
            }
        }

        // Copy and share actions (available for all selections)
        add {
            // Copy and Share are added unconditionally, so the list always has at least two
            // entries.
            PopupAction(
                imageVector = Icons.Default.ContentCopy,
                label = stringResource(R.string.copy),
                onClick = onCopy
            )
        }
        add {
            PopupAction(
                imageVector = Icons.Default.Share,
                label = stringResource(R.string.share),
                onClick = onShare
            )
        }
    }

    // Calculate the popup size based on the number of buttons
    val popupSize = DpSize(if (popupActionItems.size > 8) 350.dp else 280.dp, if (popupActionItems.size > 4) 150.dp else 75.dp)

    // Density is needed to scale the selection rect; the screen size in dp comes from the
    // configuration and goes to the placement calculations.
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    // Selection bounds scaled to pixels; without bounds the popup is dismissed
    val startRect = info.clientPosition?.toRect().let {
        // With no client position, onDismiss is called during composition and Rect.Zero stands in,
        // so the code below still runs.
        if (it == null) {
            onDismiss()
            androidx.compose.ui.geometry.Rect.Zero
        } else {
            // Each edge is multiplied by the density factor, so a left of 100 at density 2.5
            // becomes 250 px.
            androidx.compose.ui.geometry.Rect(it.left * density.density, it.top * density.density, it.right * density.density, it.bottom * density.density)
        }
    }

    // The pointer uses the same colour as the menu surface, so the triangle and box read as one
    // shape.
    val trianglePointerColor = QuabeVioTheme.colors.otTertiaryBackground

    // Everything placement needs goes in here: scroll mode, pixel rect, screen size, web view
    // size, popup size, a 20 dp value and the density. The returned placement and offsets drive
    // the Popup below.
    val popupCalculations = TextSelectionPopupCalculations(scrollMode, startRect, screenWidth, screenHeight, webViewSize, popupSize, 20.dp, LocalDensity.current)

    // An UNKNOWN placement shows no popup at all.
    if (popupCalculations.popupPlacementEnum != PopupPlacementEnum.UNKNOWN) {
        // The popup is not focusable, so it does not take input focus from the content beneath it.
        // Outside dismiss requests go to onDismiss.
        Popup(
            offset = popupCalculations.popupOffset,
            onDismissRequest = onDismiss,
            properties = PopupProperties(focusable = false)
        ) {
            // The Box stacks the menu and the pointer from the top start corner. Each pointer
            // composable positions itself using the offset it is given.
            Box(contentAlignment = Alignment.TopStart) {
                TextSelectionPopupContent(popupSize, popupActionItems)

                when (popupCalculations.popupPlacementEnum) {
                    // Pointers above or below the menu take the horizontal triangle offset; the
                    // side pointers in the next cases take the vertical one.
                    PopupPlacementEnum.BELOW_POINTING_UP -> BelowPointingUp(popupCalculations.xTriangleOffset, triangleColor = trianglePointerColor)
                    PopupPlacementEnum.ABOVE_POINTING_DOWN -> AbovePointingDown(popupCalculations.xTriangleOffset, triangleColor = trianglePointerColor)
                    PopupPlacementEnum.RIGHT_POINTING_LEFT -> RightPointingLeft(popupCalculations.yTriangleOffset, triangleColor = trianglePointerColor)
                    PopupPlacementEnum.LEFT_POINTING_RIGHT -> LeftPointingRight(popupCalculations.yTriangleOffset, triangleColor = trianglePointerColor)
                    // CENTER draws no pointer and instead composes the menu content a second time
                    // over the first.
                    PopupPlacementEnum.CENTER -> TextSelectionPopupContent(popupSize, popupActionItems)
                    else -> onDismiss()
                }
            }
        }
    }
}

/**
 * Splits the action lambdas into rows by a column count chosen from their number and draws them on
 * a fixed-size surface. For example, 7 items give 4 columns, rows of 4 and 3; 5 items give 3
 * columns, 3 and 2; 9 items give 5 columns, 5 and 4; 4 or fewer give one row. At most nine buttons
 * can be built, so chunking never yields more than two rows.
 */
@Composable
private fun TextSelectionPopupContent(
    popupSize: DpSize,
    popupActionItems: List<@Composable () -> Unit>
) {
    val columns = when {
        popupActionItems.size > 8 -> 5
        popupActionItems.size > 6 -> 4
        popupActionItems.size > 4 -> 3
        else -> 4
    }
    val groupedButtons = popupActionItems.chunked(columns)
    // Guards an empty list; with Copy and Share always present, the first row always exists.
    groupedButtons.firstOrNull()?.let { firstRow ->
        val secondRow = groupedButtons.getOrNull(1)
        // The surface is fixed to popupSize, the same size the placement calculations used, so the
        // drawn menu matches the computed offset.
        Surface(
            modifier = Modifier.size(popupSize),
            shape = RoundedCornerShape(4.dp),
            color = QuabeVioTheme.colors.otTertiaryBackground,
            shadowElevation = 5.dp
        ) {
            Column(
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start
            ) {
                // The first row spaces its buttons with SpaceAround, the second with SpaceEvenly.
                // Both rows are forced to the full popup width.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceAround,
                    modifier = Modifier.width(popupSize.width)
                ) {
                    // Invoking each lambda composes that PopupAction in the row.
                    firstRow.forEach { it() }
                }
                if (secondRow != null) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        modifier = Modifier.width(popupSize.width)
                    ) {
                        // Only present when there were more items than columns.
                        secondRow.forEach { it() }
                    }
                }
            }
        }

    }
}
