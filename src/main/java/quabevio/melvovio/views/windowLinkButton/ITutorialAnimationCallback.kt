/*
 * Lets a tutorial fade animation report its start and end and push alpha, elevation and width
 * updates.
 */
package quabevio.melvovio.views.windowLinkButton

internal interface ITutorialAnimationCallback {
    fun onAnimationEnd(visible: Boolean)

    fun onAnimationStart(visible: Boolean)

    fun updateAlpha(alpha: Float)

    fun updateButtonElevation(elevation: Float)

    fun updateWindowLinkHintWidth()
}
