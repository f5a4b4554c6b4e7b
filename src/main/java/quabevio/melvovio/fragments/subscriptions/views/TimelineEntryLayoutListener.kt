package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Does nothing with layout changes.
 */
internal object TimelineEntryLayoutListener : Function1<LayoutCoordinates, Unit> {

    override fun invoke(coordinates: LayoutCoordinates) {
        // Nothing to do when layout coordinates change
    }
}
