/*
 * Binds one tag at construction so that a parameterless callback can open that tag's overview
 * through showTagOverview.
 */
package quabevio.melvovio.fragments.annotations.views.common

import unnamed.UserTagsTable

internal class RelatedTagsSectionShowTagAction(
    private val showTagOverview: (tag: UserTagsTable) -> Unit,
    private val tag: UserTagsTable
) : () -> Unit {

    override fun invoke() {
        showTagOverview(tag)
    }

}
