/*
 * Holds nullable data and a title, plus lambdas for the click and for the associated document's
 * downloaded check, title and download.
 */
package quabevio.melvovio.fragments.drawer.models

data class DrawerSubItem(
    val data: Any?,
    val title: String?,
    val onDataClicked: () -> Unit,
    val isAssociatedDocumentDownloaded: () -> Boolean,
    val associatedDocumentTitle: () -> String,
    val downloadAssociatedDocument: () -> Unit,
)
