/*
 * Stateless handler that only logs a tap-to-edit-label analytics event in the highlight creation
 * context and changes no state.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

private object TapToEditLabelLogger : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            eventContext = "highlight_creation",
            eventName = "tap_to_edit_label"
        )
    }
}
