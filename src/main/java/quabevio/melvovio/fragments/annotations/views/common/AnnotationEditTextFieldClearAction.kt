/*
 * Clears the text field by passing an empty string to the supplied text-change callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal class AnnotationEditTextFieldClearAction(
    private val onTextChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onTextChange("")
    }

}
