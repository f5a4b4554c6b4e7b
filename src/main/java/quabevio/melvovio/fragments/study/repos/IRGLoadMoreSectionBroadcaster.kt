/*
 * Contract for a source that passes section load requests to the listener set through
 * setLoadSectionListener.
 */
package quabevio.melvovio.fragments.study.repos

import core.otRelatedContent.results.IRCSection

interface IRGLoadMoreSectionBroadcaster {
    fun setLoadSectionListener(listener: IRGLoadMoreSectionListener)
    fun onLoadSection(section: IRCSection)
}
