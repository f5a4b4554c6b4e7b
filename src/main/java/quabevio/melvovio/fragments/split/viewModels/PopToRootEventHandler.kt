package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.split.events.PopToRootForSplitWebViewTab
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext

class PopToRootEventHandler(val viewModel: SplitWindowViewModel) {
    suspend fun handle(event: Any) {
        if (event is PopToRootForSplitWebViewTab) {
            // Only the first state from splitWindowData is taken, so this call returns after
            // one pop; later states do not run the block again.
            viewModel.splitWindowData.take(1).collectLatest { splitViewState ->
                // Pops the nav stack of the visible split tab when the event targets its window
                withContext(Dispatchers.Main) {
                    // Nav controller calls run on Main; a null controller skips the pop. Window 7
                    // serves both LOOKUP and RESOURCE_GUIDE, chosen by the visible tab, and no
                    // branch matches otherwise.
                    when {
                        splitViewState.tab == SplitWindowTabsEnum.PARALLEL && event.windowId == 2 ->
                            viewModel.parallelNavController?.popBackStack("navigation_redirect_route", false)
                        splitViewState.tab == SplitWindowTabsEnum.LOOKUP && event.windowId == 7 ->
                            viewModel.lookupNavController?.popBackStack("navigation_redirect_route", false)
                        splitViewState.tab == SplitWindowTabsEnum.RESOURCE_GUIDE && event.windowId == 7 ->
                            viewModel.rgNavController?.popBackStack("navigation_redirect_route", false)
                    }
                }
            }
        }
    }

}
