/*
 * Overlays a full-size box that dims everything outside a rounded cutout around a target area, and
 * draws two stroked rings that keep growing outward from the target and fading, as rounded
 * rectangles or as circles. A fixed padding is added to the target's size. That padded size keys
 * the hit rectangle, the largest ring size and the size animatables, so a new target size rebuilds
 * them and restarts their animations. Six effects drive the rings: the inner ring's width, height
 * and color loop over 2000 ms, and the outer ring runs the same loop starting 1000 ms later.
 * Drawing reads the animated values on every frame, and each tap goes to one of two callbacks
 * depending on whether it lands inside the padded target rectangle.
 */
package quabevio.melvovio.views.tutorials.common

import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import kotlinx.coroutines.launch

@Composable
fun BoxScope.DimBackgroundAndHighlightTarget(
    targetOffset: Offset,
    targetSize: Size,
    onTouchInsideTargetRect: () -> Unit,
    onTouchOutsideTargetRect: () -> Unit,
    isCircle: Boolean = false,
    shouldDim: Boolean = true
) {
    val density = LocalDensity.current
    // Pixel sizes come from dp through the current density. At density 2, for example, the padding
    // is 6 px, the border 4 px and the corners 8 px, and the rings may grow a further 56 px in
    // width and 48 px in height.
    val animatableSizePadding = with(density) { 3.dp.toPx() }
    val borderWidth = with(density) { 2.dp.toPx() }
    val cornerDp = with(density) { 4.dp.toPx() }
    val wideWidthPlusPadding = with(density) { 28.dp.toPx() }
    val wideHeightPlusPadding = with(density) { 24.dp.toPx() }

    // The padding is added to width and height only. A 100 x 40 px target at density 2 gives a
    // padded size of 106 x 46, and keying remember on targetSize rebuilds it whenever the target
    // changes.
    val targetSizeWithPadding by remember(targetSize) {
        mutableStateOf(
            Size(
                width = targetSize.width + animatableSizePadding,
                height = targetSize.height + animatableSizePadding
            )
        )
    }

    // The same rectangle serves for the dim cutout and for tap hit testing. It starts at the
    // unshifted targetOffset, so the padding extends only past the right and bottom edges, and its
    // keys make it follow both the size and the position.
    val targetRect by remember(targetSizeWithPadding, targetOffset) {
        mutableStateOf(
            Rect(
                offset = targetOffset,
                size = targetSizeWithPadding
            )
        )
    }

    // This is the largest ring width, reached at the end of each loop. With the numbers above, the
    // rings grow to 56 + 106 = 162 px wide and 48 + 46 = 94 px high.
    val wideWidth by remember(targetSizeWithPadding) {
        mutableStateOf(
            wideWidthPlusPadding + targetSizeWithPadding.width
        )
    }
    val wideHeight by remember(targetSizeWithPadding) {
        mutableStateOf(
            wideHeightPlusPadding + targetSizeWithPadding.height
        )
    }

    // The color animatables have no remember key, so they survive target changes. The color
    // effects are keyed on the padded size instead, which restarts the fade.
    val insideBlue2ColorAnimatable = remember {
        androidx.compose.animation.Animatable(
            initialValue = MelvoVioCustomColors.OT_BLUE_3
        )
    }

    // The width and height animatables start at the padded target size and are rebuilt when it
    // changes. The size effects below are keyed on these objects, so a new target size also
    // restarts their loops with the new wideWidth and wideHeight.
    val insideBlue2WidthPercentAnimatable = remember(targetSizeWithPadding) {
        androidx.compose.animation.core.Animatable(
            initialValue = targetSizeWithPadding.width
        )
    }

    val insideBlue2HeightPercentAnimatable = remember(targetSizeWithPadding) {
        androidx.compose.animation.core.Animatable(
            initialValue = targetSizeWithPadding.height
        )
    }

    val outsideBlue2ColorAnimatable = remember {
        androidx.compose.animation.Animatable(
            initialValue = MelvoVioCustomColors.OT_BLUE_3
        )
    }

    val outsideBlue2WidthPercentAnimatable = remember(targetSizeWithPadding) {
        androidx.compose.animation.core.Animatable(
            initialValue = targetSizeWithPadding.width
        )
    }

    val outsideBlue2HeightPercentAnimatable = remember(targetSizeWithPadding) {
        androidx.compose.animation.core.Animatable(
            initialValue = targetSizeWithPadding.height
        )
    }

    // The color fades from OT_BLUE_3 toward OT_BLUE_3_00 as the ring grows, using the same 2000
    // ms linear timing as the size so both restart together.
    androidx.compose.runtime.LaunchedEffect(insideBlue2ColorAnimatable, targetSizeWithPadding) {
        // The child coroutine runs the endless animation until the effect is cancelled, which
        // happens when a key changes or this composable leaves composition.
        launch {
            insideBlue2ColorAnimatable.animateTo(
                targetValue = MelvoVioCustomColors.OT_BLUE_3_00,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    // The inner ring's width grows from the padded width to wideWidth and then jumps back.
    // wideWidth is not a key here, and it stays current only because it and the animatable share
    // the same remember key.
    androidx.compose.runtime.LaunchedEffect(insideBlue2WidthPercentAnimatable) {
        launch {
            insideBlue2WidthPercentAnimatable.animateTo(
                targetValue = wideWidth,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = androidx.compose.animation.core.RepeatMode.Restart
                )
            )
        }
    }

    androidx.compose.runtime.LaunchedEffect(insideBlue2HeightPercentAnimatable) {
        launch {
            insideBlue2HeightPercentAnimatable.animateTo(
                targetValue = wideHeight,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = androidx.compose.animation.core.RepeatMode.Restart
                )
            )
        }
    }


    androidx.compose.runtime.LaunchedEffect(outsideBlue2ColorAnimatable, targetSizeWithPadding) {
        // Waiting half of the 2000 ms period puts the outer ring's loop out of phase, so one ring
        // is halfway grown when the other restarts. If a key changes during the wait, the effect
        // is cancelled before it launches.
        kotlinx.coroutines.delay(1000L)
        launch {
            outsideBlue2ColorAnimatable.animateTo(
                targetValue = MelvoVioCustomColors.OT_BLUE_3_00,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    androidx.compose.runtime.LaunchedEffect(outsideBlue2WidthPercentAnimatable) {
        kotlinx.coroutines.delay(1000L)
        launch {
            outsideBlue2WidthPercentAnimatable.animateTo(
                targetValue = wideWidth,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = androidx.compose.animation.core.RepeatMode.Restart
                )
            )
        }
    }

    androidx.compose.runtime.LaunchedEffect(outsideBlue2HeightPercentAnimatable) {
        kotlinx.coroutines.delay(1000L)
        launch {
            outsideBlue2HeightPercentAnimatable.animateTo(
                targetValue = wideHeight,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(
                        durationMillis = 2000,
                        delayMillis = 0,
                        easing = androidx.compose.animation.core.LinearEasing
                    ),
                    repeatMode = androidx.compose.animation.core.RepeatMode.Restart
                )
            )
        }
    }

    // The empty full-size box exists only to draw the overlay and to receive taps. Tap positions
    // are local to this box, so targetOffset must be given in the same coordinates.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(targetRect, onTouchInsideTargetRect, onTouchOutsideTargetRect) {
                detectTapGestures(
                    onTap = { touch ->
                        if (targetRect.contains(touch)) {
                            onTouchInsideTargetRect()
                        } else {
                            onTouchOutsideTargetRect()
                        }
                    }
                )
            }
            .drawBehind {
                // The cutout path matches the hit rectangle and uses the same corner radius as the
                // rings.
                val path = Path().apply {
                    addRoundRect(
                        roundRect = RoundRect(
                            rect = targetRect,
                            cornerRadius = CornerRadius(cornerDp, cornerDp)
                        )
                    )
                }

                if (shouldDim) {
                    // prep canvas surface for clipping
                    val canvasSize = drawContext.size
                    // The save, and the restore in finally, bracket the difference clip, so the
                    // clip is removed before the rings are drawn even if drawing throws. If the
                    // clip stayed, any ring stroke falling inside the cutout would be cut away.
                    drawContext.canvas.save()
                    try {
                        // clip out the target cutout area from the screen so it appears
                        // not dimmed
                        drawContext.transform.clipPath(path, ClipOp.Difference)
                        // draw the black background rect
                        drawRect(
                            color = MelvoVioCustomColors.OT_BLACK_1,
                            size = size,
                            alpha = 0.5f
                        )
                    } finally {
                        drawContext.canvas.restore()
                        // This sets the draw context size back to the value captured before
                        // clipping.
                        drawContext.size = canvasSize
                    }
                }


                // Reading the animatables here is a state read in the draw phase, so each
                // animation frame triggers a redraw without recomposing.
                val borderSize1 = Size(
                    width = insideBlue2WidthPercentAnimatable.value,
                    height = insideBlue2HeightPercentAnimatable.value
                )

                // The ring shifts left and up by half its growth so it stays centered on the
                // padded rect. At 162 px wide over a 106 px padded width, x is targetOffset.x -
                // 28.
                val offsetForBorderRect1 = Offset(
                    x = targetOffset.x - (borderSize1.width - targetSizeWithPadding.width) / 2,
                    y = targetOffset.y - (borderSize1.height - targetSizeWithPadding.height) / 2
                )
                val borderSize2 = Size(
                    width = outsideBlue2WidthPercentAnimatable.value,
                    height = outsideBlue2HeightPercentAnimatable.value
                )

                val offsetForBorderRect2 = Offset(
                    x = targetOffset.x - (borderSize2.width - targetSizeWithPadding.width) / 2,
                    y = targetOffset.y - (borderSize2.height - targetSizeWithPadding.height) / 2
                )

                if (isCircle) {
                    // The circle's diameter is the shorter side of the ring size. For 162 x 94 the
                    // radius is 47, so the circle does not reach the ends of a wide target.
                    val radius1 = borderSize1.minDimension / 2
                    val radius2 = borderSize2.minDimension / 2
                    val center1 = Rect(
                        offset = offsetForBorderRect1,
                        size = borderSize1
                    ).center
                    val center2 = Rect(
                        offset = offsetForBorderRect2,
                        size = borderSize2
                    ).center

                    // Both rings are drawn as strokes of borderWidth, so they are hollow and the
                    // dim and the target show through them.
                    drawCircle(
                        color = insideBlue2ColorAnimatable.value,
                        radius = radius1,
                        center = center1,
                        style = Stroke(width = borderWidth)
                    )

                    drawCircle(
                        color = outsideBlue2ColorAnimatable.value,
                        radius = radius2,
                        center = center2,
                        style = Stroke(width = borderWidth)
                    )
                } else {
                    // The corner radius stays fixed at cornerDp while the ring grows.
                    drawRoundRect(
                        color = insideBlue2ColorAnimatable.value,
                        topLeft = offsetForBorderRect1,
                        size = borderSize1,
                        cornerRadius = CornerRadius(cornerDp),
                        style = Stroke(width = borderWidth)
                    )

                    drawRoundRect(
                        color = outsideBlue2ColorAnimatable.value,
                        topLeft = offsetForBorderRect2,
                        size = borderSize2,
                        cornerRadius = CornerRadius(cornerDp),
                        style = Stroke(width = borderWidth)
                    )
                }
            }
    ) {}
}
