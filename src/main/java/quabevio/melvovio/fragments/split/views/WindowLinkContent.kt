/*
 * Returns a composable lambda that shows the window link button for the active split tab. Only the
 * resource guide and parallel tabs map to a view model, and only a BibleWebViewViewModel goes on.
 * That path gets a WindowLinkViewModel for the tab, collects its state, and draws the button once
 * bothHaveVerseData is true.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.split.viewModels.WindowLinkViewModel
import quabevio.melvovio.fragments.split.viewModels.WindowLinkViewModelFactory
import quabevio.melvovio.fragments.split.views.common.WindowLinkButton

fun WindowLinkContent(
    splitWindowData: SplitWindowDataModel,
    currentRGSplitViewModel: ViewModel?,
    currentParallelViewModel: ViewModel?,
    toolbarVisible: Boolean
): @Composable () -> Unit =
    {
        val currentViewModel = when (splitWindowData.tab){
            // Any other tab yields null, which fails the type check below, so nothing is drawn.
            SplitWindowTabsEnum.RESOURCE_GUIDE -> currentRGSplitViewModel
            SplitWindowTabsEnum.PARALLEL -> currentParallelViewModel
            else -> null
        }

        if (currentViewModel is BibleWebViewViewModel){
            // Keying by tab.route gives each tab its own instance in the owner's store.
            val windowLinkViewModel: WindowLinkViewModel = viewModel(
                key = splitWindowData.tab.route,
                factory = WindowLinkViewModelFactory(splitWindowData.tab)
            )
            val windowLinkStateModel = windowLinkViewModel.windowLinkStateModel.collectAsStateWithLifecycle()

            // The state starts as false, so the button stays hidden until the flow emits. With no
            // braces, the if guards only the call below.
            if (windowLinkStateModel.value.bothHaveVerseData.collectAsStateWithLifecycle(false).value)
            WindowLinkButton(
                windowLinkStateModel = windowLinkStateModel.value,
                toolbarVisible = toolbarVisible
            )
        }
    }
