/*
 * Predicate that is true only for a non-null resource whose downloaded flag is set.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

internal object IsResourceDownloaded : ( Resource2? ) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean = resource != null && resource.downloaded
}
