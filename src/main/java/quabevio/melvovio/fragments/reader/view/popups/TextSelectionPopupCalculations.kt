package quabevio.melvovio.fragments.reader.view.popups

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

class TextSelectionPopupCalculations(
  private val scrollMode: Int,
  private val actualRect: Rect,
  private val screenWidth: Dp,
  private val screenHeight: Dp,
  private val webViewSize: IntSize,
  private val popupSize: DpSize,
  private val trianglePointerHeight: Dp,
  private val density: Density,
) {

  /**
   * These are written once during construction by the placement pass. Triangle offsets stay 0.dp
   * unless a margin clamp moved the popup.
   */
  var popupOffset = IntOffset.Zero
  var popupPlacementEnum = PopupPlacementEnum.UNKNOWN
  var xTriangleOffset: Dp = 0.dp
  var yTriangleOffset: Dp = 0.dp

  init {
    determineTextSelectionPopupPlacement()
  }

  private fun determineTextSelectionPopupPlacement() {
    with(density) {
      // Only modes 2 and 1 try anchored placements. Any other value skips straight to the centered
      // popup.
      when (scrollMode) {
        // paged scrolling
        2 -> {
          // A selection that spills past either side of the web view falls through to
          // findCenterOffset instead of being anchored.
          if (actualRect.left < 0 || webViewSize.width.toDp() < actualRect.right.toDp()) {
            // this rect is NOT within the bounds of this screen, it needs to be moved to the center
          } else {
            // Order sets preference: above, then below, then right, then left. Each helper writes
            // the result only when it returns true, so the first fit wins and later helpers never
            // run.
            if (
              placeOnTopPointingDown(actualRect.topCenter) ||
                placeOnBottomPointingUp(actualRect.bottomCenter) ||
                placeOnRightPointingLeft(actualRect.centerRight) ||
                placeOnLeftPointingRight(actualRect.centerLeft)
            ) {
              // a placement has already been found, exit early.
              return
            }
          }
        }

        // continuous scrolling
        1 -> {
          // first check if this rect is within the bounds of this screen
          if (actualRect.top < 0) {
            // this rect is NOT within the bounds of this screen, move it to the below location
            if (webViewSize.height.toDp() < actualRect.bottom.toDp()) {
              // this rect is NOT within the bounds of this screen, it needs to be moved to the center
            } else {
              // With the top off screen only a below placement is tried, since above would sit
              // over a part of the selection that is not visible.
              if (placeOnBottomPointingUp(actualRect.bottomCenter)) {
                // a placement has already been found, exit early.
                return
              }
            }
          } else {
            // it IS located on the screen
            if (webViewSize.height.toDp() < actualRect.bottom.toDp()) {
              // this rect is NOT within the bounds of this screen, but the top is, so it doesn't need to be moved
              if (placeOnTopPointingDown(actualRect.topCenter)) {
                // a placement has already been found, exit early.
                return
              }
            } else {
              if (
                placeOnTopPointingDown(actualRect.topCenter) ||
                  placeOnBottomPointingUp(actualRect.bottomCenter) ||
                  placeOnRightPointingLeft(actualRect.centerRight) ||
                  placeOnLeftPointingRight(actualRect.centerLeft)
              ) {
                // a placement has already been found, exit early.
                return
              }
            }
          }
        }
      }
    }
    // Reached only when no placement returned true, so the popup is always given some position.
    findCenterOffset()
  }

  private fun findCenterOffset() {
    with(density) {
      val webViewRect =
        Rect(left = 0f, top = 0f, right = screenWidth.toPx(), bottom = screenHeight.toPx())
      val centerOffset = webViewRect.center
      // Rounding goes through Dp and back to px. For example, a 360x640.dp screen and a 200x80.dp
      // popup put the top-left at (80.dp, 280.dp) before px conversion.
      val popupTopLeftOffset =
        Offset(
          (centerOffset.x.toDp() - (popupSize.width / 2)).toPx(),
          (centerOffset.y.toDp() - (popupSize.height / 2)).toPx(),
        )
      popupOffset =
        IntOffset(
          popupTopLeftOffset.x.toInt(),
          popupTopLeftOffset.y.toInt(),
        )
      popupPlacementEnum = PopupPlacementEnum.CENTER
    }
  }

  private fun placeOnBottomPointingUp(bottomCenter: Offset): Boolean {
    with(density) {
      // verify that the popup and its triangle will fit
      if (
        popupSize.height + bottomCenter.y.toDp() + trianglePointerHeight <=
          screenHeight
      ) {
        // popup is placed below the selection, pointing up
        // popup is horizontally centered

        var offsetX = bottomCenter.x.toDp() - (popupSize.width / 2)
        val defaultMargin = 16.dp
        // keep the popup within the horizontal screen margins
        if (offsetX < defaultMargin) {
          // The pointer shift is negative here, e.g. offsetX = 4.dp gives xTriangleOffset =
          // -12.dp, which moves the triangle left by as much as the popup was pushed right, so it
          // still points at the selection center.
          this@TextSelectionPopupCalculations.xTriangleOffset = -(defaultMargin - offsetX)
          offsetX = defaultMargin
        } else if (popupSize.width + offsetX > screenWidth) {
          val adjustedOffsetX = screenWidth - popupSize.width - defaultMargin
          // The pointer shift is positive here, e.g. screenWidth 360.dp, popup 200.dp, offsetX
          // 180.dp gives adjusted 144.dp and xTriangleOffset 36.dp. The clamp leaves a 16.dp
          // margin even when the overflow was smaller than that.
          this@TextSelectionPopupCalculations.xTriangleOffset = offsetX - adjustedOffsetX
          offsetX = adjustedOffsetX
        }
        val offsetY = bottomCenter.y.toDp() + trianglePointerHeight
        val offset =
          IntOffset(offsetX.toPx().toInt(), offsetY.toPx().toInt())

        popupOffset = offset
        popupPlacementEnum = PopupPlacementEnum.BELOW_POINTING_UP
        return true
      }
    }
    return false
  }

  private fun placeOnLeftPointingRight(centerLeft: Offset): Boolean {
    with(density) {
      // The left edge must stay at or beyond zero including the pointer. No margin is kept on this
      // axis.
      if (
        centerLeft.x.toDp() - popupSize.width - trianglePointerHeight >=
          0.dp
      ) {
        // popup is placed to the left of the selection, pointing right
        // popup is vertically centered
        var offsetY = centerLeft.y.toDp() - (popupSize.height / 2)
        val defaultMargin = 16.dp
        // keep the popup within the vertical screen margins
        if (offsetY < defaultMargin) {
          // The vertical pointer shift follows the same sign rule as the horizontal one: negative
          // when pushed down, positive when pulled up.
          this@TextSelectionPopupCalculations.yTriangleOffset = -(defaultMargin - offsetY)
          offsetY = defaultMargin
        } else if (offsetY + popupSize.height > screenHeight) {
          val adjustedOffsetY = screenHeight - popupSize.height - defaultMargin
          this@TextSelectionPopupCalculations.yTriangleOffset = offsetY - adjustedOffsetY
          offsetY = adjustedOffsetY
        }

        val offsetX = centerLeft.x.toDp() - popupSize.width - trianglePointerHeight
        val offset =
          IntOffset(offsetX.toPx().toInt(), offsetY.toPx().toInt())

        popupOffset = offset
        popupPlacementEnum = PopupPlacementEnum.LEFT_POINTING_RIGHT
        return true
      }
    }
    return false
  }

  private fun placeOnRightPointingLeft(centerRight: Offset): Boolean {
    with(density) {
      if (
        centerRight.x.toDp() + popupSize.width + trianglePointerHeight <=
          screenWidth
      ) {
        // popup is placed to the right of the selection, pointing left
        // popup is vertically centered
        var offsetY = centerRight.y.toDp() - (popupSize.height / 2)
        val defaultMargin = 16.dp
        // keep the popup within the vertical screen margins
        if (offsetY < defaultMargin) {
          this@TextSelectionPopupCalculations.yTriangleOffset = -(defaultMargin - offsetY)
          offsetY = defaultMargin
        } else if (offsetY + popupSize.height > screenHeight) {
          val adjustedOffsetY = screenHeight - popupSize.height - defaultMargin
          this@TextSelectionPopupCalculations.yTriangleOffset = offsetY - adjustedOffsetY
          offsetY = adjustedOffsetY
        }

        val offsetX = centerRight.x.toDp() + trianglePointerHeight
        val offset =
          IntOffset(offsetX.toPx().toInt(), offsetY.toPx().toInt())

        popupOffset = offset
        popupPlacementEnum = PopupPlacementEnum.RIGHT_POINTING_LEFT
        return true
      }
    }
    return false
  }

  private fun placeOnTopPointingDown(topCenter: Offset): Boolean {
    with(density) {
      // verify that the popup and its triangle will fit
      if (topCenter.y.toDp() - popupSize.height - trianglePointerHeight >= 0.dp) {
        // popup is placed above the selection, pointing down
        // popup is horizontally centered
        var offsetX = topCenter.x.toDp() - (popupSize.width / 2)
        val defaultMargin = 16.dp
        // keep the popup within the horizontal screen margins
        if (offsetX < defaultMargin) {
          this@TextSelectionPopupCalculations.xTriangleOffset = -(defaultMargin - offsetX)
          offsetX = defaultMargin
        } else if (offsetX + popupSize.width > screenWidth) {
          val adjustedOffsetX = screenWidth - popupSize.width - defaultMargin
          this@TextSelectionPopupCalculations.xTriangleOffset = offsetX - adjustedOffsetX
          offsetX = adjustedOffsetX
        }
        val offsetY = topCenter.y.toDp() - popupSize.height - trianglePointerHeight
        val offset =
          IntOffset(offsetX.toPx().toInt(), offsetY.toPx().toInt())

        popupOffset = offset
        popupPlacementEnum = PopupPlacementEnum.ABOVE_POINTING_DOWN
        return true
      }
    }
    return false
  }
}
