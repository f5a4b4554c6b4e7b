/*
 * Wraps a back handler so that it runs at most once, using a shared flag that stays set after the
 * first call.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.runtime.MutableState

internal class OnceBackPressed(
    private val alreadyPressed: MutableState<Boolean>,
    private val onBackPressed: () -> Unit
) : () -> Unit {

    override fun invoke() {
        if (!alreadyPressed.value) {
            alreadyPressed.value = true
            onBackPressed()
        }
    }
}
