/*
 * Click handler for widening the highlighted verse range: it logs an increase-verse analytics
 * event first, then asks the state model to extend the range.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel

private class IncreaseVerseLogger(
    private val highlightStateModel: AnnotationCreateHighlightStateModel
) : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            eventContext = "highlight_creation",
            eventName = "increase_verse"
        )
        highlightStateModel.increaseVerseRange()
    }
}
