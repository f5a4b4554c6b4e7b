/*
 * Holds one overflow-menu entry: an icon as either an Int or an ImageVector, a title, a visibility
 * flag and a click callback, all with private setters.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.ui.graphics.vector.ImageVector

class LibraryOverflowItem {
    /**
     * Stays -1 when the ImageVector constructor is used, just as imgVector stays null with the Int
     * one.
     */
    var icon: Int = -1
        private set

    var title: String = ""
        private set

    var shouldShow: Boolean = false
        private set

    var callback: () -> Unit = { }
        private set

    var imgVector: ImageVector? = null
        private set

    constructor(icon: Int, title: String, shouldShow: Boolean, callback: () -> Unit) {
        this.icon = icon
        this.title = title
        this.shouldShow = shouldShow
        this.callback = callback
    }

    constructor(imgVector: ImageVector, title: String, shouldShow: Boolean, callback: () -> Unit) {
        this.imgVector = imgVector
        this.title = title
        this.shouldShow = shouldShow
        this.callback = callback
    }
}
