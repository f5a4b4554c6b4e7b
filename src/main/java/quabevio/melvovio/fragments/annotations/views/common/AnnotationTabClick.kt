/*
 * Wraps a tab-click callback and its tab as a parameterless function, so each invoke reports that
 * same tab.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum

class AnnotationTabClick(
    private val onTabClicked: (tab: AnnotationOverviewTabsEnum) -> Unit,
    private val tab: AnnotationOverviewTabsEnum
) : () -> Unit {

    override fun invoke() {
        onTabClicked(tab)
    }
}
