/*
 * Defines what a related-content page view model offers: a subscription flag, a StateFlow of view
 * state, and calls to reload or load one section. The view state pairs flows of section content
 * and font with a remembered scroll position.
 */
package quabevio.melvovio.fragments.study.viewModels

import quabevio.melvovio.common.scrolling.IRememberScrollPositionStateModel
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import unnamed.TextFont

interface IRelatedContentPageViewModel {
    val shouldShowSubscription: Boolean
    val resourceGuideViewStateFlow : StateFlow<ResourceGuideViewState>
    fun reloadIfNeeded()
    fun loadSection(section: IRCSection)

    data class ResourceGuideViewState(
        val content: Flow<Map<IRCSection, List<IRCItem>>?>,
        val font: Flow<TextFont>,
        override val lastItemIndex: Int,
        override val onLastItemIndexChanged: (Int) -> Unit
    ) : IRememberScrollPositionStateModel
}
