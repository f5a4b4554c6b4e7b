/*
 * Reorders a LazyColumn by dragging. rememberDragDropState keeps one DragDropState per
 * LazyListState and runs a loop that scrolls the list by each amount sent on scrollChannel.
 * dragContainer feeds long-press drag gestures into onDragStart, onDrag and onDragInterrupted,
 * which update the dragged index and offsets. DraggableItem reads those fields to draw the dragged
 * item, or the one just dropped, shifted and above its neighbours. Each move over a neighbour
 * calls onMove and then sets draggingItemIndex to the neighbour's index.
 */
package com.melvovio.bible.ui.settings.rcSettings.views

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Drag-to-reorder for a LazyColumn: a long press picks an item up, dragging moves it over its
 * neighbours (each pass over a neighbour is reported to onMove) and scrolls the list at its edges.
 */
@Composable
fun rememberDragDropState(lazyListState: LazyListState, onMove: (Int, Int) -> Unit): DragDropState {
    val scope = rememberCoroutineScope()
    // Keyed by lazyListState only, so a new state is made only for a new list state.
    val state = remember(lazyListState) {
        DragDropState(state = lazyListState, onMove = onMove, scope = scope)
    }
    LaunchedEffect(state) {
        // scrollBy suspends, so the scrolls run one at a time for as long as the state is in the
        // composition.
        while (true) {
            val diff = state.scrollChannel.receive()
            lazyListState.scrollBy(diff)
        }
    }
    return state
}

class DragDropState internal constructor(
    private val state: LazyListState,
    private val scope: CoroutineScope,
    private val onMove: (Int, Int) -> Unit
) {
    var draggingItemIndex by mutableStateOf<Int?>(null)
        private set

    /**
     * A rendezvous channel: trySend in onDrag delivers only while this loop waits in receive, and
     * otherwise drops that amount.
     */
    internal val scrollChannel = Channel<Float>()

    private var draggingItemDraggedDelta by mutableFloatStateOf(0f)
    private var draggingItemInitialOffset by mutableIntStateOf(0)

    /**
     * Where the finger has carried the item, relative to where the list now lays it out. Example:
     * picked up at offset 100, dragged down 70 and moved one slot down to offset 160, it gives 100
     * + 70 - 160 = 10. It is 0 when nothing is dragged or the item is off screen.
     */
    internal val draggingItemOffset: Float
        get() = draggingItemLayoutInfo?.let { item ->
            draggingItemInitialOffset + draggingItemDraggedDelta - item.offset
        } ?: 0f

    /**
     * Null when no item is dragged or the dragged item has scrolled out of view.
     */
    private val draggingItemLayoutInfo: LazyListItemInfo?
        get() = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == draggingItemIndex }

    /**
     * The item just dropped, which DraggableItem keeps drawing on top, with previousItemOffset,
     * while it springs back.
     */
    internal var previousIndexOfDraggedItem by mutableStateOf<Int?>(null)
        private set
    internal var previousItemOffset = Animatable(0f)
        private set

    internal fun onDragStart(offset: Offset) {
        // The item whose span contains the finger's y. The bounds are inclusive, so a point on a
        // border picks the upper item. A point over no item starts no drag.
        state.layoutInfo.visibleItemsInfo
            .firstOrNull { item -> offset.y.toInt() in item.offset..(item.offset + item.size) }
            ?.also {
                draggingItemIndex = it.index
                draggingItemInitialOffset = it.offset
            }
    }

    /** The item is dropped where it is and slides back into its slot. */
    internal fun onDragInterrupted() {
        if (draggingItemIndex != null) {
            previousIndexOfDraggedItem = draggingItemIndex
            // Read before the fields are reset below, because draggingItemOffset depends on them.
            val startOffset = draggingItemOffset
            scope.launch {
                previousItemOffset.snapTo(startOffset)
                previousItemOffset.animateTo(
                    0f,
                    spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = 1f)
                )
                // Once settled, the item is drawn like the others again.
                previousIndexOfDraggedItem = null
            }
        }
        draggingItemDraggedDelta = 0f
        draggingItemIndex = null
        draggingItemInitialOffset = 0
    }

    internal fun onDrag(offset: Offset) {
        draggingItemDraggedDelta += offset.y

        val draggingItem = draggingItemLayoutInfo ?: return
        // The item's drawn span. Example: laid out at 100, size 60, drawn 40 lower gives 140..200
        // with middle 170. That falls in a neighbour at 160..220, which becomes the target.
        val startOffset = draggingItem.offset + draggingItemOffset
        val endOffset = startOffset + draggingItem.size
        val middleOffset = startOffset + (endOffset - startOffset) / 2f

        val targetItem = state.layoutInfo.visibleItemsInfo.find { item ->
            middleOffset.toInt() in item.offset..(item.offset + item.size) &&
                draggingItem.index != item.index
        }
        if (targetItem != null) {
            // Moving the first visible item would scroll the list with it; keep the position.
            if (draggingItem.index == state.firstVisibleItemIndex ||
                targetItem.index == state.firstVisibleItemIndex
            ) {
                val index = state.firstVisibleItemIndex
                val scrollOffset = state.firstVisibleItemScrollOffset
                scope.launch { state.scrollToItem(index, scrollOffset) }
            }
            onMove.invoke(draggingItem.index, targetItem.index)
            // The item now sits at the target index. draggingItemInitialOffset is unchanged, so
            // draggingItemOffset is measured against the item's new layout offset.
            draggingItemIndex = targetItem.index
        } else {
            // With no target, the list scrolls by how far the item's leading edge has passed the
            // viewport: positive past the end while moving down, negative past the start while
            // moving up. Otherwise the amount is 0 and nothing scrolls.
            val overscroll = when {
                draggingItemDraggedDelta > 0 ->
                    (endOffset - state.layoutInfo.viewportEndOffset).coerceAtLeast(0f)
                draggingItemDraggedDelta < 0 ->
                    (startOffset - state.layoutInfo.viewportStartOffset).coerceAtMost(0f)
                else -> 0f
            }
            if (overscroll != 0f) {
                scrollChannel.trySend(overscroll)
            }
        }
    }
}

/** Lets the list's items be picked up by a long press; onDragStart runs when one is. */
fun Modifier.dragContainer(dragDropState: DragDropState, onDragStart: () -> Unit): Modifier {
    return pointerInput(dragDropState) {
        detectDragGesturesAfterLongPress(
            onDrag = { change, offset ->
                change.consume()
                dragDropState.onDrag(offset = offset)
            },
            onDragStart = { offset ->
                dragDropState.onDragStart(offset)
                onDragStart()
            },
            onDragEnd = { dragDropState.onDragInterrupted() },
            onDragCancel = { dragDropState.onDragInterrupted() }
        )
    }
}

/** An item of the list that follows the finger while it is dragged. */
@Composable
fun LazyItemScope.DraggableItem(
    dragDropState: DragDropState,
    index: Int,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(isDragging: Boolean) -> Unit
) {
    val dragging = index == dragDropState.draggingItemIndex
    val draggingModifier = if (dragging) {
        Modifier
            .zIndex(1f)
            .graphicsLayer { translationY = dragDropState.draggingItemOffset }
    } else if (index == dragDropState.previousIndexOfDraggedItem) {
        Modifier
            .zIndex(1f)
            .graphicsLayer { translationY = dragDropState.previousItemOffset.value }
    } else {
        // Items not being dragged slide to their new places as onMove reorders the list, without
        // fading.
        Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null)
    }
    Column(modifier = modifier.then(draggingModifier)) {
        content(dragging)
    }
}
