package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

/**
 * Filter for checking if a resource is downloaded.
 */
internal object DownloadedResourceFilter : (Resource2?) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean {
        // A null resource counts as not downloaded, so the filter never throws on missing entries.
        return resource?.downloaded ?: false
    }
}
