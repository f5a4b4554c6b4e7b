/*
 * Shared no-op callback for slots that need a () -> Unit action.
 */
package quabevio.melvovio.fragments.library.views.common

internal object SearchContentListEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
