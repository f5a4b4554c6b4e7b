/*
 * Predicate that is true for any non-null resource, whatever its download state.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

internal object IsResourceNotNull : ( Resource2? ) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean = resource != null
}
