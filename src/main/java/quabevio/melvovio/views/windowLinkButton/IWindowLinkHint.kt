/*
 * Lets a caller set the text of the window link hint.
 */
package quabevio.melvovio.views.windowLinkButton

internal interface IWindowLinkHint {
    fun setWindowLinkHint(hint: String)
}
