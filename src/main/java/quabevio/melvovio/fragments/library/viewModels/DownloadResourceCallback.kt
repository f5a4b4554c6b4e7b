/*
 * Copies each reported downloading state onto the captured Resource2's currentlyDownloading flag,
 * on that same object rather than a cached copy.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

internal class DownloadResourceCallback(
    private val resource: Resource2
) : (Boolean) -> Unit {
    override fun invoke(isDownloading: Boolean) {
        resource.currentlyDownloading = isDownloading
    }
}
