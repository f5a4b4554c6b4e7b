/*
 * Click handler that hides the dialog first, then runs the confirm callback.
 */
package quabevio.melvovio.fragments.library.views.common

class DestructiveDialogConfirmAction(
    val setShowDialog: (Boolean) -> Unit,
    val onConfirm: () -> Unit
) : () -> Unit {
    override fun invoke() {
        setShowDialog(false)
        onConfirm()
    }
}
