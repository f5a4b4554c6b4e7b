package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

/**
 * Logs a tap on the highlight label, with no change to state.
 */
private object TapToEditLabelLogger : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            analyticsCategory = "highlight_creation",
            analyticsAction = "tap_to_edit_label"
        )
    }
}
