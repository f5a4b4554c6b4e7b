/*
 * A composable function object that draws MainToolbar for the given view model; it matches the
 * landscape toolbar content line for line.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

/**
 *  Portrait mode toolbar content.
 */
internal class PortraitToolbarContent(
    private val mainToolbarViewModel: IMainToolbarViewModel,
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        MainToolbar(mainToolbarViewModel)
    }

}
