package quabevio.melvovio.fragments.reader.view.popups

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where the text selection popup goes around a selection on a 360x640 screen (density 1). */
class TextSelectionPopupCalculationsTest {

    private fun place(scrollMode: Int, selection: Rect) = TextSelectionPopupCalculations(
        scrollMode = scrollMode,
        actualRect = selection,
        screenWidth = 360.dp,
        screenHeight = 640.dp,
        webViewSize = IntSize(360, 640),
        popupSize = DpSize(200.dp, 80.dp),
        trianglePointerHeight = 10.dp,
        density = Density(1f),
    )

    @Test
    fun aboveTheSelectionWhenItFits() {
        val p = place(1, Rect(100f, 300f, 260f, 320f))
        assertEquals(PopupPlacementEnum.ABOVE_POINTING_DOWN, p.popupPlacementEnum)
        // centred on the selection (180 - 100) and above it with the pointer (300 - 80 - 10)
        assertEquals(IntOffset(80, 210), p.popupOffset)
    }

    @Test
    fun belowASelectionAtTheTopAndKeptInsideTheMargin() {
        val p = place(1, Rect(0f, 20f, 40f, 40f))
        assertEquals(PopupPlacementEnum.BELOW_POINTING_UP, p.popupPlacementEnum)
        assertEquals(IntOffset(16, 50), p.popupOffset)
        // the pointer moves back by what the popup was pushed right, to point at the selection
        assertEquals((-96).dp, p.xTriangleOffset)
    }

    @Test
    fun centredWhenAPagedSelectionSpillsOffTheScreen() {
        val p = place(2, Rect(-20f, 300f, 100f, 320f))
        assertEquals(PopupPlacementEnum.CENTER, p.popupPlacementEnum)
        assertEquals(IntOffset(80, 280), p.popupOffset)
    }

    @Test
    fun onlyBelowWhenTheSelectionTopIsScrolledAway() {
        val p = place(1, Rect(100f, -50f, 260f, 600f))
        assertEquals(PopupPlacementEnum.CENTER, p.popupPlacementEnum)
        val q = place(1, Rect(100f, -50f, 260f, 100f))
        assertEquals(PopupPlacementEnum.BELOW_POINTING_UP, q.popupPlacementEnum)
    }
}
