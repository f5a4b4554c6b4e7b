/*
 * Draws tutorial callouts: a rounded label box plus a small triangle whose tip touches a target
 * point given in pixels. The point is read in the local coordinates of each variant's outer Box.
 * TutorialLabel picks the variant that sits above or below the target, and StandAloneTutorialLabel
 * is a below variant with a Done action. Every variant renders in two passes: the first draws
 * everything transparent at offset zero so the box can be measured. onGloballyPositioned then
 * stores a clamped position and sets ready, and the recomposition shows the finished callout.
 */
package quabevio.melvovio.views.tutorials.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * isAbove true places the box above the target with the pointer facing down; false places it below
 * with the pointer facing up. A null tutorialStep shows a blank gap instead of the step text.
 */
@Composable
fun TutorialLabel(label: String, tutorialStep: String?, targetOffset: Offset, isAbove: Boolean) {
    if (isAbove) AbovePointingDown(label, tutorialStep, targetOffset)
    else BelowPointingUp(label, tutorialStep, targetOffset)
}

/**
 * The triangle spans from 20dp above the target down to the target. Its left edge is 17dp left of
 * the target and it is 35dp wide, so the tip lands half a dp right of targetOffset.x.
 */
@Composable
private fun AbovePointingDown(label: String, tutorialStep: String?, targetOffset: Offset) {
    val density = LocalDensity.current
    // region some common size parameters
    val triangleRect = Rect(
        offset = Offset(targetOffset.x - density.run { 17.dp.toPx() }, targetOffset.y - density.run { 20.dp.toPx() }),
        size = Size(density.run { 35.dp.toPx() }, density.run { 20.dp.toPx() })
    )
    // The box's bottom edge sits 16dp above the target while the triangle's base sits 20dp above
    // it. The box therefore covers the top 4dp of the triangle and hides its rounded base corners.
    // At density 2 the triangle spans y-40 to y and the box ends at y-32.
    val boxTriangleYAddedOffset = density.run { 20.dp.toPx() - 4.dp.toPx() } // 4.dp being corner effect roundness
    // This cap applies to the label text only; the box adds 16dp of padding on each side.
    val maxLabelWidth = 300.dp
    // region function specific local variables
    val ready = remember { mutableStateOf(false) }
    // The offset starts at zero, so the first, invisible pass lays the box out at the Box origin
    // purely to learn its size.
    val labelBoxOffset = remember { mutableStateOf(Offset.Zero) }
    // The screen width in pixels is the right edge used for clamping, which assumes the Box's x
    // origin is the left edge of the screen.
    val screenWidthPx = density.run { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    // Drawing behind the content lets the Surface paint over the overlapping top of the triangle.
    Box(modifier = Modifier.drawBehind {
        val path = Path().apply {
            // The tip is at the bottom center and the base runs along the top; close() completes a
            // filled triangle.
            moveTo(x = triangleRect.bottomCenter.x, y = triangleRect.bottomCenter.y)
            lineTo(x = triangleRect.topRight.x, y = triangleRect.topRight.y)
            lineTo(x = triangleRect.topLeft.x, y = triangleRect.topLeft.y)
            close()
        }
        drawContext.canvas.drawOutline(
            outline = Outline.Generic(path),
            paint = Paint().apply {
                // The triangle stays transparent until the box has been measured and positioned,
                // so both appear in the same frame.
                color = if (ready.value) Color.Black else Color.Transparent
                // The 4dp corner rounding matches the box's corner radius and the 4dp overlap
                // subtracted in boxTriangleYAddedOffset.
                pathEffect = PathEffect.cornerPathEffect(4.dp.toPx())
            }
        )
    }, contentAlignment = Alignment.TopStart) {
        // The offset lambda reads the state during placement, so a new position moves the box
        // without re-measuring its content.
        Surface(modifier = Modifier.offset {
            IntOffset(labelBoxOffset.value.x.toInt(), labelBoxOffset.value.y.toInt())
        }.onGloballyPositioned { coordinates ->
            if (!coordinates.isAttached) return@onGloballyPositioned
            // The box is centered on target x, then clamped so it stays 16dp from the screen
            // edges. For example, at density 2 on a 360dp screen (720px) with a 400px box: target
            // 100 gives -100, which is below 32, so x becomes 32. Target 650 gives 450, and 450 +
            // 400 exceeds 720, so x becomes 720 - 400 - 32 = 288. The vertical value ends the box
            // boxTriangleYAddedOffset above the target, so it depends on the measured height.
            labelBoxOffset.value = Offset(
                x = (targetOffset.x - coordinates.size.width / 2).let { calculatedOffset ->
                    when {
                        calculatedOffset < density.run { 16.dp.toPx() } -> density.run { 16.dp.toPx() } // marginOffset
                        coordinates.size.width + calculatedOffset > screenWidthPx -> screenWidthPx - coordinates.size.width - density.run { 16.dp.toPx() } // marginOffset
                        else -> calculatedOffset
                    }
                }, // center the label horizontally over the target
                y = targetOffset.y - coordinates.size.height - boxTriangleYAddedOffset
            )
            // Setting ready recomposes with the real colors. The callback fires again after the
            // move, but it computes an equal Offset, so the state does not change and no loop
            // follows.
            ready.value = true
        }, shape = RoundedCornerShape(4.dp), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastBackgroundColor else QuabeVioTheme.colors.otTransparent
        ) {
            // IntrinsicSize.Max makes the step row as wide as the label, so the step text
            // right-aligns to the label's right edge.
            Column(modifier = Modifier.width(IntrinsicSize.Max).padding(horizontal = 16.dp).padding(top = 4.dp, bottom = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // When there is no step text, a 16dp spacer keeps the box height close to the
                // version with a step line.
                if (tutorialStep != null) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        Text(tutorialStep, color = if (ready.value) QuabeVioTheme.colors.otTutorialToastSecondaryForegroundColor else QuabeVioTheme.colors.otTransparent, fontSize = 12.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro, textAlign = TextAlign.Right)
                    }
                } else {
                    Spacer(Modifier.height(16.dp))
                }
                Text(label, modifier = Modifier.widthIn(max = maxLabelWidth), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastForegroundColor else QuabeVioTheme.colors.otTransparent, fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
            }
        }
    }
}

/**
 * This mirrors AbovePointingDown. The triangle starts at the target and extends 20dp downward,
 * with its tip at the top center.
 */
@Composable
private fun BelowPointingUp(label: String, tutorialStep: String?, targetOffset: Offset) {
    val density = LocalDensity.current
    // region some common size parameters
    val triangleRect = Rect(
        offset = Offset(targetOffset.x - density.run { 17.dp.toPx() }, targetOffset.y),
        size = Size(density.run { 35.dp.toPx() }, density.run { 20.dp.toPx() })
    )
    // The box's top edge sits 16dp below the target, covering the bottom 4dp of the triangle's
    // base.
    val boxTriangleYAddedOffset = density.run { 20.dp.toPx() - 4.dp.toPx() } // 4.dp being corner effect roundness
    val maxLabelWidth = 300.dp
    // region function specific local variables
    val ready = remember { mutableStateOf(false) }
    val labelBoxOffset = remember { mutableStateOf(Offset.Zero) }
    val screenWidthPx = density.run { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    Box(modifier = Modifier.drawBehind {
        val path = Path().apply {
            // The tip is at the top center, touching the target, and the base runs along the
            // bottom.
            moveTo(x = triangleRect.topCenter.x, y = triangleRect.topCenter.y)
            lineTo(x = triangleRect.bottomRight.x, y = triangleRect.bottomRight.y)
            lineTo(x = triangleRect.bottomLeft.x, y = triangleRect.bottomLeft.y)
            close()
        }
        drawContext.canvas.drawOutline(
            outline = Outline.Generic(path),
            paint = Paint().apply {
                color = if (ready.value) Color.Black else Color.Transparent
                pathEffect = PathEffect.cornerPathEffect(4.dp.toPx())
            }
        )
    }, contentAlignment = Alignment.TopStart) {
        Surface(modifier = Modifier.offset {
            IntOffset(labelBoxOffset.value.x.toInt(), labelBoxOffset.value.y.toInt())
        }.onGloballyPositioned { coordinates ->
            if (!coordinates.isAttached) return@onGloballyPositioned
            // Horizontal clamping works as in the above variant. The vertical position here
            // depends only on the target, not on the box height, because the box hangs downward
            // from its top edge.
            labelBoxOffset.value = Offset(
                x = (targetOffset.x - coordinates.size.width / 2).let { calculatedOffset ->
                    when {
                        calculatedOffset < density.run { 16.dp.toPx() } -> density.run { 16.dp.toPx() } // marginOffset
                        coordinates.size.width + calculatedOffset > screenWidthPx -> screenWidthPx - coordinates.size.width - density.run { 16.dp.toPx() } // marginOffset
                        else -> calculatedOffset
                    }
                }, // center the label horizontally over the target
                y = targetOffset.y + boxTriangleYAddedOffset
            )
            ready.value = true
        }, shape = RoundedCornerShape(4.dp), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastBackgroundColor else QuabeVioTheme.colors.otTransparent
        ) {
            Column(modifier = Modifier.width(IntrinsicSize.Max).padding(horizontal = 16.dp).padding(top = 4.dp, bottom = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (tutorialStep != null) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        Text(tutorialStep, color = if (ready.value) QuabeVioTheme.colors.otTutorialToastSecondaryForegroundColor else QuabeVioTheme.colors.otTransparent, fontSize = 12.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro, textAlign = TextAlign.Right)
                    }
                } else {
                    Spacer(Modifier.height(16.dp))
                }
                Text(label, modifier = Modifier.widthIn(max = maxLabelWidth), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastForegroundColor else QuabeVioTheme.colors.otTransparent, fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
            }
        }
    }
}

/**
 * This uses the same downward-hanging, upward-pointing layout as BelowPointingUp, but it shows a
 * single row: the label plus a Done action that invokes onDone. The function itself does not hide
 * the callout.
 */
@Composable
fun StandAloneTutorialLabel(label: String, targetOffset: Offset, onDone: () -> Unit) {
    val density = LocalDensity.current
    // region some common size parameters
    val triangleRect = Rect(
        offset = Offset(targetOffset.x - density.run { 17.dp.toPx() }, targetOffset.y),
        size = Size(density.run { 35.dp.toPx() }, density.run { 20.dp.toPx() })
    )
    val boxTriangleYAddedOffset = density.run { 20.dp.toPx() - 4.dp.toPx() } // 4.dp being corner effect roundness
    val maxLabelWidth = 300.dp
    // region function specific local variables
    val ready = remember { mutableStateOf(false) }
    val labelBoxOffset = remember { mutableStateOf(Offset.Zero) }
    // This is the right edge for clamping, so the Box's x origin should be the screen's left edge.
    val screenWidthPx = density.run { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    Box(modifier = Modifier.drawBehind {
        val path = Path().apply {
            moveTo(x = triangleRect.topCenter.x, y = triangleRect.topCenter.y)
            lineTo(x = triangleRect.bottomRight.x, y = triangleRect.bottomRight.y)
            lineTo(x = triangleRect.bottomLeft.x, y = triangleRect.bottomLeft.y)
            close()
        }
        drawContext.canvas.drawOutline(
            outline = Outline.Generic(path),
            paint = Paint().apply {
                color = if (ready.value) Color.Black else Color.Transparent
                pathEffect = PathEffect.cornerPathEffect(4.dp.toPx())
            }
        )
    }, contentAlignment = Alignment.TopStart) {
        Surface(modifier = Modifier.offset {
            IntOffset(labelBoxOffset.value.x.toInt(), labelBoxOffset.value.y.toInt())
        }.onGloballyPositioned { coordinates ->
            if (!coordinates.isAttached) return@onGloballyPositioned
            // The clamping is identical to the other variants: centered on target x and kept 16dp
            // inside each screen edge, with the box top 16dp below the target.
            labelBoxOffset.value = Offset(
                x = (targetOffset.x - coordinates.size.width / 2).let { calculatedOffset ->
                    when {
                        calculatedOffset < density.run { 16.dp.toPx() } -> density.run { 16.dp.toPx() } // marginOffset
                        coordinates.size.width + calculatedOffset > screenWidthPx -> screenWidthPx - coordinates.size.width - density.run { 16.dp.toPx() } // marginOffset
                        else -> calculatedOffset
                    }
                }, // center the label horizontally over the target
                y = targetOffset.y + boxTriangleYAddedOffset
            )
            // The first measured layout flips the callout from transparent to visible.
            ready.value = true
        }, shape = RoundedCornerShape(4.dp), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastBackgroundColor else QuabeVioTheme.colors.otTransparent
        ) {
            // The 300dp cap is applied inside the padding, so it limits the content row, not the
            // padded box. That makes the box at most 332dp wide.
            Row(Modifier.padding(horizontal = 16.dp, vertical = 20.dp).widthIn(max = maxLabelWidth), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Weight makes the label take only the width left after the spacers and the Done
                // action are measured, so long labels wrap while Done stays fully shown.
                Text(label, modifier = Modifier.weight(1f), color = if (ready.value) QuabeVioTheme.colors.otTutorialToastForegroundColor else QuabeVioTheme.colors.otTransparent, fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
                Spacer(Modifier.width(3.dp))
                // Only this inner row is clickable, so taps on the label text do not call onDone.
                Row(modifier = Modifier.clickable(onClick = onDone), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(stringResource(R.string.done), color = if (ready.value) QuabeVioTheme.colors.otTutorialBlueColor else QuabeVioTheme.colors.otTransparent, fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro, textAlign = TextAlign.Right)
                    Spacer(Modifier.width(3.dp))
                    // The chevron has no content description, so accessibility services read only
                    // the Done text.
                    Icon(painterResource(QuabeVioTheme.icons.otChevronRight), contentDescription = null, tint = if (ready.value) QuabeVioTheme.colors.otTutorialBlueColor else QuabeVioTheme.colors.otTransparent)
                }
            }
        }
    }
}
