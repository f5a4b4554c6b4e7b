/*
 * Predicate that returns false for every resource, including null.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

internal object IsResourceFalseFirst : ( Resource2? ) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean = false
}
