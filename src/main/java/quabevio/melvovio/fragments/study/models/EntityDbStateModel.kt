/*
 * Immutable snapshot of the entity-database download state, with the callback that starts the
 * download.
 */
package quabevio.melvovio.fragments.study.models

data class EntityDbStateModel(
    val needsDownload: Boolean,
    val isDownloading: Boolean,
    val hasInternetConnection: Boolean,
    val initialized: Boolean,
    val onDownloadEntityDb: () -> Unit
)
