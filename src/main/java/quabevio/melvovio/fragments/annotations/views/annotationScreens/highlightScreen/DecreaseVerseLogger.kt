/*
 * Click handler for narrowing the highlighted verse range: it logs a decrease-verse analytics
 * event first, then asks the state model to shrink the range.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel

private class DecreaseVerseLogger(
    private val highlightStateModel: AnnotationCreateHighlightStateModel
) : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            eventContext = "highlight_creation",
            eventName = "decrease_verse"
        )
        highlightStateModel.decreaseVerseRange()
    }
}
