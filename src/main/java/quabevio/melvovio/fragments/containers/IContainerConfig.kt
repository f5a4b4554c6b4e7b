/*
 * Per-container toolbar and background settings read by FragmentToolbar.
 */
package quabevio.melvovio.fragments.containers

interface IContainerConfig {
    var backgroundAttribute: Int
    var toolbarHeightDp: Int
    var shouldBoldTitle: Boolean
    var titleFontSizeSp: Int
}
