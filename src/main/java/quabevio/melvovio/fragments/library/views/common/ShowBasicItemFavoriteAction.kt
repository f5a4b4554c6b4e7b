/*
 * Click handler that only forwards to onToggleFavorite.
 */
package quabevio.melvovio.fragments.library.views.common

class ShowBasicItemFavoriteAction(val onToggleFavorite: () -> Unit) : () -> Unit {
    override fun invoke() {
        onToggleFavorite()
    }
}
