/*
 * Receives requests to load a given section, or to try reloading.
 */
package quabevio.melvovio.fragments.study.repos

import core.otRelatedContent.results.IRCSection

interface IRGLoadMoreSectionListener {
    fun onLoadSection(section: IRCSection)
    fun attemptReload()
}
