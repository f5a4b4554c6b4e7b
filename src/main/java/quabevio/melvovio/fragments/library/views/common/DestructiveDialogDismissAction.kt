/*
 * Click handler that only hides the dialog by passing false.
 */
package quabevio.melvovio.fragments.library.views.common

class DestructiveDialogDismissAction(private val setShowDialog: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        setShowDialog(false)
    }
}
