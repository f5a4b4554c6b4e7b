/*
 * Wraps two callbacks as one action that runs the maybe-later callback first and then finish.
 */
package quabevio.melvovio.fragments.subscriptions.views

class MaybeLaterThenFinish(
    private val onMaybeLater: () -> Unit,
    private val finish: () -> Unit
): () -> Unit {

    override fun invoke() {
        onMaybeLater()
        finish()
    }
}
