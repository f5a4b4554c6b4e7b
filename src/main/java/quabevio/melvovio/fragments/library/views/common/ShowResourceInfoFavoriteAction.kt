/*
 * Favorite click handler that runs onToggleFavorite, then copies resourceInfoToShow.isFavorite
 * into the isFavorite state. The copy comes after the toggle, so it reads the flag as the toggle
 * left it.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.library.models.Resource2

class ShowResourceInfoFavoriteAction(val onToggleFavorite: () -> Unit, val resourceInfoToShow: Resource2, val isFavorite: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onToggleFavorite()
        isFavorite.value = resourceInfoToShow.isFavorite
    }
}
