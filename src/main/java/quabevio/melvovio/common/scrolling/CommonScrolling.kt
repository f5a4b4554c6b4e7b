/*
 * Restores a lazy grid's or list's scroll position each time the lifecycle resumes, and saves the
 * first visible index to the shared model on pause or dispose. Each overload calls
 * setHideUntilScrolled(false) once the position is restored. HideUntilScrolled draws a full-size
 * colored cover while its flag is true, hiding the jump, and reports a timeout if the cover stays
 * up.
 */
@file:JvmName("CommonScrollingKt")

package quabevio.melvovio.common.scrolling

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.LifecycleResumeEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun KeepScrollPosition(
    scrollStateModel: IRememberScrollPositionStateModel,
    lazyGridState: LazyGridState,
    setHideUntilScrolled: (Boolean) -> Unit,
) {
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so this block runs on every resume rather than when a key changes.
    LifecycleResumeEffect(Unit) {
        // A saved index of 0 needs no scroll, so the cover lifts at once.
        if (scrollStateModel.lastItemIndex == 0) {
            setHideUntilScrolled(false)
        } else if (lazyGridState.firstVisibleItemIndex != scrollStateModel.lastItemIndex) {
            // Unhiding only after scrollToItem keeps the cover up until the jump ends; with saved
            // 12 and first visible 0, it scrolls to item 12 and then unhides.
            scope.launch {
                lazyGridState.scrollToItem(scrollStateModel.lastItemIndex)
                setHideUntilScrolled(false)
            }
        } else {
            setHideUntilScrolled(false)
        }

        // The index saved here is read back on the next resume.
        onPauseOrDispose {
            scrollStateModel.onLastItemIndexChanged(lazyGridState.firstVisibleItemIndex)
        }
    }
}

/**
 * Same restore and save flow as the grid overload, for a LazyListState.
 */
@Composable
fun KeepScrollPosition(
    scrollStateModel: IRememberScrollPositionStateModel,
    lazyListState: LazyListState,
    setHideUntilScrolled: (Boolean) -> Unit,
) {
    val scope = rememberCoroutineScope()

    LifecycleResumeEffect(Unit) {
        if (scrollStateModel.lastItemIndex == 0) {
            setHideUntilScrolled(false)
        } else if (lazyListState.firstVisibleItemIndex != scrollStateModel.lastItemIndex) {
            scope.launch {
                lazyListState.scrollToItem(scrollStateModel.lastItemIndex)
                setHideUntilScrolled(false)
            }
        } else {
            setHideUntilScrolled(false)
        }

        onPauseOrDispose {
            scrollStateModel.onLastItemIndexChanged(lazyListState.firstVisibleItemIndex)
        }
    }
}

@Composable
fun HideUntilScrolled(hide: Boolean, color: Color, hideTimedOutShowScreen: () -> Unit) {
    // With no enter transition the cover appears at once; it fades out over 200 ms.
    AnimatedVisibility(
        hide,
        enter = EnterTransition.None,
        exit = fadeOut(animationSpec = tween(200)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color),
            contentAlignment = Alignment.TopStart,
        ) { }
    }

    // While hidden, report a timeout after five seconds.
    LaunchedEffect(hide) {
        // The effect restarts when hide changes, so a false within five seconds cancels the delay
        // and the callback is not called.
        if (hide) {
            withContext(Dispatchers.IO) {
                delay(5000)
                hideTimedOutShowScreen()
            }
        }
    }
}
