/*
 * A composable function object that draws MainToolbar bound to the given view model, so a
 * landscape layout can pass it as its toolbar slot.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

/**
 *  Landscape mode toolbar content.
 */
internal class LandscapeToolbarContent(
    private val mainToolbarViewModel: IMainToolbarViewModel,
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        MainToolbar(mainToolbarViewModel)
    }

}
