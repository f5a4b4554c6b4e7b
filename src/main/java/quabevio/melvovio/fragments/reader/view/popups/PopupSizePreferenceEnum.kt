/*
 * Declares the two popup sizing choices: the maximum size, or wrapping the content.
 */
package quabevio.melvovio.fragments.reader.view.popups

enum class PopupSizePreferenceEnum {
    MAX_SIZE,
    WRAP_CONTENT
}
