/*
 * Wraps a plain velocity callback as the suspend lambda shape that draggable's onDragStopped
 * expects.
 */
package quabevio.melvovio.fragments.split.views

import kotlinx.coroutines.CoroutineScope

internal fun SplitHeightDragStopHandler(
    onHeightDragStopped: (Float) -> Unit,
): suspend CoroutineScope.(Float) -> Unit =
    { velocity ->
        onHeightDragStopped(velocity)
    }
