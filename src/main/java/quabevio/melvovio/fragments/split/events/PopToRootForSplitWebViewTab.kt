/*
 * Data class holding only a window id, so equality compares that id.
 */
package quabevio.melvovio.fragments.split.events

data class PopToRootForSplitWebViewTab(val windowId: Int)
