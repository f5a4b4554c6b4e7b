package unnamed

import android.app.Activity

import quabevio.melvovio.dialogs.ForceVertDialog

/** Runnable that invokes the action selected by [kind] with up to three stored arguments. */
class ParamRunnable(
    val first: Any,
    val kind: Int,
    val second: Any,
    val third: Any
) : Runnable {

    /**
     * Each kind expects its own types for first, second and third. A mismatch throws
     * ClassCastException only when run.
     */
    override fun run() {
        // Only kind 8 has a branch; any other kind does nothing.
        when (kind) {
            // second and third must both be LibraryProduct instances.
            8 -> ForceVertDialog.showIfEnabled(first as Activity, second as LibraryProduct, third as LibraryProduct)
        }
    }
}
