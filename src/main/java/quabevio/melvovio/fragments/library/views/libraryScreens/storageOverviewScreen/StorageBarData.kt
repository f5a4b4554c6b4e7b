/*
 * Pairs a storage bar segment's color with its share of the bar.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.storageOverviewScreen

import androidx.compose.ui.graphics.Color

data class StorageBarData(val color: Color, val percent: Float)
