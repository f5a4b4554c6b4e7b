package quabevio.melvovio.fragments.annotations.models.stateModels

/**
 * Requests the highlight-creation screen posts to its view model before it leaves for another
 * screen; the view model acts on them when the screen resumes.
 */
enum class EventType {
    RELOAD_ANNOTATION_REQUESTED
}
