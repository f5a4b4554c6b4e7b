/*
 * A single shared callback whose invocation does nothing.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

object OutdentIndentNoOp : () -> Unit {
    override fun invoke() {
        
    }
}
