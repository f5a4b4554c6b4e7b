/*
 * Shared single-instance predicate that keeps non-null Resource2 values and rejects nulls.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

internal object RefreshBookSetResourceFilter : (Resource2?) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean {
        return resource != null
    }
}
