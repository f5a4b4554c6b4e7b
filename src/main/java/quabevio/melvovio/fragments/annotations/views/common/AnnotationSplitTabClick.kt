/*
 * Binds a tab-click callback to one fixed tab, giving a no-argument function that passes that tab
 * on each call.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum

class AnnotationSplitTabClick(
    private val onTabClicked: (tab: AnnotationOverviewTabsEnum) -> Unit,
    private val tab: AnnotationOverviewTabsEnum
) : () -> Unit {

    override fun invoke() {
        onTabClicked(tab)
    }
}
