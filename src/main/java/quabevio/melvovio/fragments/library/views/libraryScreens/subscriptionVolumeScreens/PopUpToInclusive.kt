/*
 * Pop-up configuration that removes the popUpTo destination itself as well; BackToMainLibrary uses
 * it.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive: (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true

    }
}
