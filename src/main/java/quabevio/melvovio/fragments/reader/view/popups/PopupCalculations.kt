package quabevio.melvovio.fragments.reader.view.popups

import android.content.res.Configuration
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Does the calculations involved in determining the popup placements, popup size, popup offset
 */
class PopupCalculations(
    private val target: Offset,
    private val screenWidth: Float,
    private var screenHeight: Float,
    private val trianglePointerHeight: Float,
    private val density: Density,
    private val configuration: Configuration,
    private val optRequestedPlacement: PopupPlacementEnum = PopupPlacementEnum.UNKNOWN,
) {
    /**
     * Limits are in dp: at most 420 wide and 420 * 1.6 = 672 tall.
     */
    private val maxWidth = 420f
    private val maxHeight = maxWidth * 1.6f
    private val widthPadding = 16f
    private val heightPadding = 16f
    /**
     * Held in a flow so observers see the size chosen by each placement pass; it stays Unspecified
     * only until init runs.
     */
    var popupSizeDp: MutableStateFlow<DpSize> = MutableStateFlow(value = DpSize.Unspecified)         // slice/popup's size
    /**
     * Unlike the size, this is in pixels, converted from dp through density.
     */
    var popupOffset = IntOffset.Zero     // slice/popup's offset : Absolute
    var popupPlacementEnum = PopupPlacementEnum.UNKNOWN                 // where popup is placed in relation to target
    var xTriangleOffset = Dp(0f)                                                    // horizontal offset
    var yTriangleOffset = Dp(0f)

    /**
     * Placement is computed once at construction; calling updateScreenHeight does not re-place the
     * popup until determinePopupPlacement runs again.
     */
    init {
        determinePopupPlacement()
    }

    /**
     * Calculates the area given the x & y coordinates
     */
    private fun calculateArea(x0:Float, x1: Float, y0: Float, y1: Float): Float {
        // Gives a negative area when the target lies outside the given range, so that side always
        // loses the comparison.
        return (y1 - y0) * (x1 - x0)
    }

    /**
     * Returns the given x-offset for the popup fragment such that it is fully in view while also possibly correcting for the triangle pointer if needed.
     * This function does the correction
     * @param targetXOffset -> the given x-offset of the triangle pointer (where the flashlight is pointing)
     * @param popupWidth    -> given width of the popupFragment
     * @param screenWidth   -> width of the phone / device
     * @param optPadding    -> optional input to give padding within phones
     */
    private fun getXOffsetForAboveOrBelow(targetXOffset: Float, popupWidth: Float, screenWidth:Float, optPadding:Float): Pair<Float, Float> {
        var newTargetXOffset = targetXOffset
        var newXOffset = newTargetXOffset - (popupWidth / 2)
        var newXTraingleOffset = 0f
        // Example: target 100, width 400 gives -100; offset becomes padding 8 and the triangle
        // shift is -108, moving the pointer left of the popup centre.
        if (newXOffset < 0) {                               // if the popupfragment leaves the left of screen
            newXTraingleOffset = newXOffset - optPadding
            newXOffset = optPadding                         // keep some padding
        } else if ((newTargetXOffset + (popupWidth / 2)) > screenWidth) {       // if the popupFragment leaves the right of the screen
            newTargetXOffset += optPadding
            newXTraingleOffset = (newTargetXOffset + (popupWidth / 2)) - screenWidth
            newXOffset = screenWidth - popupWidth - optPadding
        }
        return Pair(newXOffset, newXTraingleOffset)
    }


    /**
     * Returns the given y-offset for the popup fragment such that it is fully in view while also possibly correcting for the triangle pointer if needed.
     * This function does the correction
     * @param targetYOffset -> the given y-offset of the triangle pointer (where the flashlight is pointing)
     * @param popupHeight -> given height of the popupFragment
     * @param screenHeight -> height of the phone / device
     * @param optPadding -> optional input to give padding within phones
     */
    private fun getYOffsetForRightOrLeft(targetYOffset: Float, popupHeight: Float, screenHeight:Float, optPadding:Float): Pair<Float, Float> {
        var newTargetYOffset = targetYOffset
        var newYOffset = newTargetYOffset - (popupHeight / 2)   // compute the offset
        var newYTraingleOffset = 0f
        // Mirrors the horizontal case on the vertical axis for left and right placements.
        if (newYOffset < 0) {
            newYTraingleOffset = newYOffset - optPadding
            newYOffset = optPadding                         // keep some padding
        } else if ((newTargetYOffset + (popupHeight / 2)) > screenHeight) {
            newTargetYOffset += optPadding
            newYTraingleOffset = (newTargetYOffset + (popupHeight / 2)) - screenHeight
            newYOffset = screenHeight - popupHeight - optPadding
        }
        return Pair(newYOffset, newYTraingleOffset)
    }

    /**
     * Sets popup properties for floating fragment above the flashlight pointer -- pointing downward
     * @param targetXDp -> the flashlight pointer's x offset in Dp's
     * @param targetYDp -> the flashlight pointer's y offset in Dp's
     */
    private fun setForAbovePointingDown(targetXDp: Float, targetYDp: Float) {
        // Height is the space above the target minus the pointer and padding; a target near the
        // top can make this zero or negative.
        val tempPopupHeight = (targetYDp - trianglePointerHeight - heightPadding).coerceAtMost(maxHeight)
        popupSizeDp.value = DpSize(Dp((screenWidth - widthPadding).coerceAtMost(maxWidth)), Dp(tempPopupHeight))
        // The popup's bottom edge ends one pointer height above the target, leaving room for the
        // triangle.
        val yOffset = with (density) {Dp(targetYDp - popupSizeDp.value.height.value - trianglePointerHeight).toPx()} .toInt()
        // Half the width padding is used as the margin on each side of the screen.
        val (xOffset, xTextCarrotOffset) = getXOffsetForAboveOrBelow(targetXDp, popupSizeDp.value.width.value, screenWidth, widthPadding /2)
        popupOffset = IntOffset(with(density){Dp(xOffset).toPx()}.toInt(), yOffset)
        xTriangleOffset = Dp(xTextCarrotOffset)
        popupPlacementEnum = PopupPlacementEnum.ABOVE_POINTING_DOWN
    }


    /**
     * Sets popup properties for floating fragment below the flashlight pointer -- pointing upward
     * @param targetXDp -> the flashlight pointer's x offset in Dp's
     * @param targetYDp -> the flashlight pointer's y offset in Dp's
     */
    private fun setForBelowPointingUp(targetXDp: Float, targetYDp: Float) {
        // The pointer height is subtracted here, as in the above case.
        val tempPopupHeight = (screenHeight - targetYDp - heightPadding - trianglePointerHeight).coerceAtMost(maxHeight)
        popupSizeDp.value = DpSize(Dp((screenWidth - widthPadding).coerceAtMost(maxWidth)), Dp(tempPopupHeight))
        val yOffset = with (density){Dp(targetYDp + trianglePointerHeight).toPx()}.toInt()
        val (xOffset, xTextCarrotOffset) = getXOffsetForAboveOrBelow(targetXDp, popupSizeDp.value.width.value, screenWidth, widthPadding /2)
        popupOffset = IntOffset(with(density){Dp(xOffset).toPx()}.toInt(), yOffset)
        xTriangleOffset = Dp(xTextCarrotOffset)
        popupPlacementEnum = PopupPlacementEnum.BELOW_POINTING_UP
    }

    /**
     * Sets popup properties for floating fragment left of the flashlight pointer -- pointing right.
     * @param targetXDp -> the flashlight pointer's x offset in Dp's
     * @param targetYDp -> the flashlight pointer's y offset in Dp's
     */
    private fun setForLeftPointingRight(targetXDp: Float, targetYDp: Float) {
        // Width is the space left of the target minus the pointer and padding, and it can be zero
        // or negative near the left edge.
        val tempPopupWidth = (targetXDp - trianglePointerHeight - widthPadding).coerceAtMost(maxWidth)
        popupSizeDp.value = DpSize(Dp(tempPopupWidth), Dp((screenHeight - heightPadding).coerceAtMost(maxHeight)))
        val xOffset = with(density){Dp(targetXDp - popupSizeDp.value.width.value - trianglePointerHeight).toPx()}.toInt()
        val (yOffset, yTextCarrotOffset) = getYOffsetForRightOrLeft(targetYDp, popupSizeDp.value.height.value, screenHeight, heightPadding /2)
        popupOffset = IntOffset(xOffset, with (density){Dp(yOffset).toPx()}.toInt())
        yTriangleOffset = Dp(yTextCarrotOffset)
        popupPlacementEnum = PopupPlacementEnum.LEFT_POINTING_RIGHT
    }


    /**
     * Sets popup properties for floating fragment right of the flashlight pointer -- pointing left.
     * @param targetXDp -> the flashlight pointer's x offset in Dp's
     * @param targetYDp -> the flashlight pointer's y offset in Dp's
     */
    private fun setForRightPointingLeft(targetXDp: Float, targetYDp: Float) {
        val tempPopupWidth = (screenWidth - targetXDp - trianglePointerHeight - widthPadding).coerceAtMost(maxWidth)
        popupSizeDp.value = DpSize(Dp(tempPopupWidth), Dp((screenHeight - heightPadding).coerceAtMost(maxHeight)))
        // The popup starts one pointer height right of the target.
        val xOffset = with(density) { Dp(targetXDp + trianglePointerHeight).toPx()}.toInt()
        val (yOffset, yTextCarrotOffset) = getYOffsetForRightOrLeft(targetYDp, popupSizeDp.value.height.value, screenHeight, heightPadding / 2)
        popupOffset = IntOffset(xOffset, with(density){Dp(yOffset).toPx()}.toInt())
        yTriangleOffset = Dp(yTextCarrotOffset)
        popupPlacementEnum = PopupPlacementEnum.RIGHT_POINTING_LEFT
    }


    /**
     * This function compares the area of the screen above the flashlight pointer vs below (or left vs right in landscape) and determines the best placement.
     * It also determines the length and width of the popup and its offset from screen top and left parts.
     */
    fun determinePopupPlacement() {
        // Target is given in pixels; everything below works in dp.
        val targetXDp = with(density) { target.x.toDp().value }
        val targetYDp = with(density) { target.y.toDp().value }
        // A requested placement overrides the area comparison, even when that side has less room.
        if (optRequestedPlacement != PopupPlacementEnum.UNKNOWN) {   // given an option then use it
            when(optRequestedPlacement) {
                PopupPlacementEnum.LEFT_POINTING_RIGHT -> {
                    setForLeftPointingRight(targetXDp, targetYDp)
                }
                PopupPlacementEnum.RIGHT_POINTING_LEFT -> {
                    setForRightPointingLeft(targetXDp, targetYDp)
                }
                PopupPlacementEnum.ABOVE_POINTING_DOWN -> {
                    setForAbovePointingDown(targetXDp, targetYDp)
                }
                PopupPlacementEnum.BELOW_POINTING_UP -> {
                    setForBelowPointingUp(targetXDp, targetYDp)
                }
                else -> {
                    // CENTER reaches this branch and throws, because only the four sided
                    // placements are supported.
                    throw IllegalArgumentException("the optional placement needs to be left, right, above, or below")
                }
            }
        } else {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val leftPlacementArea = calculateArea(0f, targetXDp, 0f, screenHeight)
                val rightPlacementArea = calculateArea(targetXDp, screenWidth, 0f, screenHeight)
                // On a tie the right side is chosen; in portrait a tie likewise picks below.
                if (leftPlacementArea > rightPlacementArea) {
                    setForLeftPointingRight(targetXDp, targetYDp)
                } else {
                    setForRightPointingLeft(targetXDp, targetYDp)
                }
            } else {
                val abovePopupArea = calculateArea(0f, screenWidth, 0f, targetYDp)
                val belowPopupArea = calculateArea(0f, screenWidth, targetYDp, screenHeight)
                if (abovePopupArea > belowPopupArea) {
                    setForAbovePointingDown(targetXDp, targetYDp)
                } else {
                    setForBelowPointingUp(targetXDp, targetYDp)
                }
            }
        }
    }

    /**
     * Updates the screen height used by the popup calculations.
     */
    fun updateScreenHeight(height: Dp) {
        // Expects dp, matching the other screen values.
        screenHeight = height.value
    }
}
