/*
 * A vertical letter scrubber: the user presses or drags along a column of letters to pick a value
 * between 0 and the last letter index. The measured box height sets the pixel range. A raw pixel
 * offset is kept in state, moved by clamped drag deltas, mapped back to a user value and passed to
 * onValueChange. A side effect pulls the offset back toward the incoming value when they drift
 * apart. A press jumps the offset to the finger through the same draggable state, and
 * accessibility semantics expose the value as progress with a settable action.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

import com.google.android.material.math.MathUtils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.coroutineScope

import kotlin.math.abs
import kotlin.ranges.ClosedFloatingPointRange

private fun snapValueToTick(
    current: Float,
    tickFractions: List<Float>,
    minPx: Float,
    maxPx: Float
): Float {
    return tickFractions.minByOrNull { abs(MathUtils.lerp(minPx, maxPx, it) - current) }
        ?.run { MathUtils.lerp(minPx, maxPx, this) } ?: current
}

/**
 * Gives the position of pos within a..b as a fraction, clamped to 0..1, with a zero-width range
 * yielding 0 instead of dividing by zero; for example a=0, b=200, pos=50 gives 0.25.
 */
private fun calcFraction(a: Float, b: Float, pos: Float) =
    (if (b - a == 0f) 0f else (pos - a) / (b - a)).coerceIn(0f, 1f)

/**
 * Maps a pixel offset to the user range; for example, with 0..260 px and range 0..25, offset 130
 * gives 12.5.
 */
private fun scaleToUserValue(
    minPx: Float,
    maxPx: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    offset: Float
) = scale(minPx, maxPx, offset, valueRange.start, valueRange.endInclusive)

/**
 * Maps a user value to a pixel offset, so with 0..260 px and range 0..25, value 5 gives 52.
 */
private fun scaleToOffset(
    valueRange: ClosedFloatingPointRange<Float>,
    minPx: Float,
    maxPx: Float,
    userValue: Float
) = scale(valueRange.start, valueRange.endInclusive, userValue, minPx, maxPx)

/**
 * Because calcFraction clamps, inputs outside a1..b1 map to a2 or b2 rather than past them.
 */
private fun scale(a1: Float, b1: Float, x1: Float, a2: Float, b2: Float) =
    MathUtils.lerp(a2, b2, calcFraction(a1, b1, x1))

/**
 * Runs after each successful composition and overwrites the stored pixel offset only when it
 * differs from the offset of value by more than a tolerance, so small differences from dragging
 * are left alone.
 */
@Composable private fun CorrectValueSideEffect(
    scaleToOffset: (Float) -> Float,
    valueRange: ClosedFloatingPointRange<Float>,
    valueState: MutableState<Float>,
    value: Float
) {
    SideEffect {
        // The tolerance is one thousandth of the value range width, for example 0.025 for 0..25,
        // and it is compared against a pixel difference.
        val error = (valueRange.endInclusive - valueRange.start) / 1000
        val newOffset = scaleToOffset(value)
        if (abs(newOffset - valueState.value) > error) {
            valueState.value = newOffset
        }
    }
}

@Composable
fun ScrubberBar(
    value: Float,
    letters: List<String>,
    onValueChange: (Float) -> Unit) {

    // One value per letter index, so 26 letters give 0..25.
    val valueRange:ClosedFloatingPointRange<Float> = 0.0f..(letters.size -1).toFloat()
    // Holds 0 until the first layout reports a height; writing it then recomposes with the real
    // maxPx.
    val boxHeight = remember {
        mutableStateOf(0)
    }
    val interactionSource = remember { MutableInteractionSource() }
    // The drag lambda below outlives recompositions, so it reads the latest callback through this
    // state.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    // Zero steps gives an empty list, so no tick snapping occurs.
    val tickFractions = remember {
        stepsToTickFractions(0)
    }

    Box(modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.CenterEnd) {

        val sliderSemantics = Modifier
            .background(Color.Transparent)
            .sliderSemantics(
                value,
                tickFractions,
                true,
                onValueChange,
                valueRange,
                0
            )
            .focusable(true, interactionSource)

        Box(modifier = sliderSemantics
            .onGloballyPositioned {
                // Only an attached layout reports a size worth storing.
                if (it.isAttached) {
                    boxHeight.setBoxHeight(it.size.height)
                }
            },
            contentAlignment = Alignment.CenterEnd) {

            val maxPx: Float
            val minPx: Float

            minPx = 0f
            maxPx = boxHeight.readBoxHeight().toFloat()

            // Remembered without keys, so the initial offset, computed with maxPx 0 before
            // measurement, is later corrected by CorrectValueSideEffect.
            val rawOffset = remember {
                mutableStateOf(scaleToOffset( valueRange, minPx, maxPx, value))
            }
            // Rebuilt when the bounds change so the clamp uses the current height; for example, an
            // offset of 100 plus a delta of 30 with maxPx 260 gives 130, reported as 12.5 for
            // range 0..25.
            val scrubState = remember(minPx, maxPx, valueRange) {
                SliderDraggableState { delta ->
                    rawOffset.value = (rawOffset.value + delta).coerceIn(minPx, maxPx)
                    val scrollBy = scaleToUserValue(minPx, maxPx, valueRange, rawOffset.value )
                    onValueChangeState.value.invoke( scrollBy)
                    }
            }

            CorrectValueSideEffect(
                {scaleToOffset( valueRange, minPx, maxPx, it)},
                valueRange,
                rawOffset, value
            )

            // The press handler comes before draggable, and both share scrubState and
            // interactionSource. startDragImmediately follows isDragging, so a drag already begun
            // by a press continues without touch slop.
            val pressDrag = Modifier
                .scrubberPressModifier(
                    scrubState,
                    interactionSource,
                    maxPx, rawOffset,
                    true
                )
                .then(
                    Modifier.draggable(
                    state = scrubState,
                    orientation = androidx.compose.foundation.gestures.Orientation.Vertical,
                    enabled = true,
                    interactionSource = interactionSource,
                    startDragImmediately = scrubState.isDragging,
                    reverseDirection = false
                )
            )

            Column(modifier = pressDrag,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                letters.forEach{

                    Text(text = it,
                        color = QuabeVioTheme.colors.otBlackOrWhite8A,
                        fontSize = 12.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textAlign = TextAlign.Left)
                    }

            }
        }
    }

}

/**
 * On press, drags by the gap between the touch y and the current offset, so the offset jumps to
 * the finger; for example, an offset of 40 and a press at y 200 give dragBy(160). It then emits a
 * Press interaction and waits to end it. The pointerInput keys restart the detector when the
 * state, source or maxPx change.
 */
private fun Modifier.scrubberPressModifier(
    draggableState: DraggableState,
    interactionSource: MutableInteractionSource,
    maxPx: Float,
    rawOffset: State<Float>,
    enabled: Boolean
): Modifier =
    if (enabled) {
        pointerInput(draggableState, interactionSource, maxPx) {
            detectTapGestures(
                onPress = { pos ->
                draggableState.drag(MutatePriority.UserInput) {
                    dragBy(pos.y - rawOffset.value)
                }
                val press = PressInteraction.Press(pos)
                interactionSource.emit(press)
                val interaction = try {
                    val released = tryAwaitRelease()
                    // tryAwaitRelease is false when the gesture was cancelled rather than
                    // released, so a Cancel interaction is emitted instead of a Release.
                    if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press)
                } catch (c: CancellationException) {
                    // Coroutine cancellation while waiting still produces a Cancel, so every
                    // emitted Press gets a matching end interaction.
                    PressInteraction.Cancel(press)
                }
                interactionSource.emit(interaction)
            })
        }
    } else this

/**
 * The setProgress action coerces the target into valueRange and snaps it to the nearest tick when
 * steps is above 0. It returns false without calling onValueChange when the result equals the
 * current value.
 */
private fun Modifier.sliderSemantics(
    value: Float,
    tickFractions: List<Float>,
    enabled: Boolean,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0
): Modifier {
    // The value is captured when the modifier is built, so the no-change check compares against
    // the value from this composition.
    val coercedValue = value.coerceIn(valueRange.start, valueRange.endInclusive)
    return semantics(mergeDescendants = true) {
        if (!enabled) disabled()
        setProgress(
            action = { targetValue ->
                var newValue = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
                if (steps > 0) {
                    val tickFractions = tickFractions.map {
                        MathUtils.lerp(valueRange.start, valueRange.endInclusive, it)
                    }
                    newValue = tickFractions.minByOrNull { abs(it - newValue) } ?: newValue
                }
                // Return false if no change from current.
                if (newValue == coercedValue) {
                    false
                } else {
                    onValueChange(newValue)
                    true
                }
            }
        )
    }
        .progressSemantics(value, valueRange, steps)
}

/**
 * Returns steps+2 evenly spaced fractions that include 0 and 1; for example, 3 steps give 0, 0.25,
 * 0.5, 0.75 and 1.
 */
private fun stepsToTickFractions(steps: Int): List<Float> {
    return if (steps == 0) emptyList() else List(steps + 2) { it.toFloat() / (steps + 1) }
}

private fun MutableState<Int>.readBoxHeight() = this.value

private fun MutableState<Int>.setBoxHeight(h:Int){
    this.value = h
}

/**
 * Draggable state of the scrubber: every delta, from a drag or dispatched directly, goes to
 * onDelta, and isDragging is true while a drag holds the mutex.
 */
private class SliderDraggableState(
    val onDelta: (Float) -> Unit
) : DraggableState {

    /**
     * Backed by Compose state, so reads such as startDragImmediately recompose when it changes.
     */
    var isDragging by mutableStateOf(false)
        private set

    /**
     * Every dragBy inside a drag block goes straight to onDelta.
     */
    private val dragScope: DragScope = object : DragScope {
        override fun dragBy(pixels: Float): Unit = onDelta(pixels)
    }

    /**
     * A new drag of equal or higher priority cancels the one in progress.
     */
    private val scrollMutex = MutatorMutex()

    override suspend fun drag(
        dragPriority: MutatePriority,
        block: suspend DragScope.() -> Unit
    ): Unit = coroutineScope {
        // isDragging is set before the block runs and reset after the mutex call returns normally.
        isDragging = true
        scrollMutex.mutateWith(dragScope, dragPriority, block)
        isDragging = false
    }

    /**
     * Skips the mutex and leaves isDragging unchanged.
     */
    override fun dispatchRawDelta(delta: Float) {
        return onDelta(delta)
    }
}
