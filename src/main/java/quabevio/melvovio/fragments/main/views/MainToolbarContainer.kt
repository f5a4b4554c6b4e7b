/*
 * Hosts the main toolbar as a composable function object: invoking it opens a BoxWithConstraints
 * scope and renders MainToolbarContent with every value captured at construction, passed through
 * unchanged.
 */
package quabevio.melvovio.fragments.main.views

import android.content.res.Configuration
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel

/**
 * The State holders are passed on without being read here, so this invoke does not itself read
 * their values.
 */
internal class MainToolbarContainer(
    private val localConfig: Configuration,
    private val badgeCount: State<Int>,
    private val viewModel: IMainToolbarViewModel,
    private val ribbonActive: State<Boolean>,
    private val studyCenterShown: State<Boolean>,
    private val toolbarLocked: State<Boolean>,
    private val verseChooserText: State<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BoxWithConstraints {
            MainToolbarContent(
                localConfig,
                badgeCount,
                viewModel,
                ribbonActive,
                studyCenterShown,
                toolbarLocked,
                verseChooserText
            )
        }
    }
}
