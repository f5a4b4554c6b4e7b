/*
 * Immutable state for the lookup screen: the query text, matching entities and tutorial flag, plus
 * callbacks for query edits and tutorial display.
 */
package quabevio.melvovio.fragments.study.models

import quabevio.melvovio.common.scrolling.IRememberScrollPositionStateModel
import core.otRelatedContent.entity.RCEntity

/**
 * Meets the scroll-position interface through lastItemIndex and onLastItemIndexChanged.
 */
data class LookupStateModel(
    val query: String,
    val entities: List<RCEntity>,
    override val lastItemIndex: Int,
    val showLookupTutorial: Boolean,
    val onTutorialShown: () -> Unit,
    val onQueryChanged: (String) -> Unit,
    override val onLastItemIndexChanged: (Int) -> Unit
) : IRememberScrollPositionStateModel
