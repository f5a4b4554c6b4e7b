/*
 * Holds one storage entry's name, percentage, display colour and size text.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.ui.graphics.Color

data class LibraryStorageItem(val name: String, val percent: Float, val color: Color, val size: String)
