/*
 * Maps each FAB layout state to its padding value.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

enum class AnnotationsFABPaddingEnum(val padding: Float) {
    /**
     * Only state with padding above 15f.
     */
    TOOLBAR_OPEN(71f),
    TOOLBAR_LOCKED(15f),
    ANNOTATIONS_FRAGMENT(15f)
}
