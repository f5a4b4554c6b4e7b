/*
 * A click handler that does nothing when invoked.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

internal object GrayedOutListIconNoOp1: () -> Unit {
    override fun invoke() {
    }
}
