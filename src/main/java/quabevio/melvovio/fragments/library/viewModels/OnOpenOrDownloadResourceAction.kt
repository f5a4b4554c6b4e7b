/*
 * A Boolean callback that ignores its argument and does nothing when invoked.
 */
package quabevio.melvovio.fragments.library.viewModels

internal object OnOpenOrDownloadResourceAction : (Boolean) -> Unit {
    override fun invoke(everDownloaded: Boolean) {
    }
}
