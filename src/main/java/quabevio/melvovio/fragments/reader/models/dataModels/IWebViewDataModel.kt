/*
 * Read-only state of a reader web view: window id, ribbon flag, core text view, verse location,
 * text and verse selection, layout coordinates and static-content flag.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import androidx.compose.ui.layout.LayoutCoordinates
import unnamed.HyperlinkTarget
import unnamed.TextSelection

interface IWebViewDataModel{
    val windowId: Int
    val hasRibbon: Boolean

    val readerCoreInterface: QuabeVioCoreInterface?
    val verseLocationWebViewData: VerseLocationWebViewData?
    val textSelectionInfo: TextSelection?
    val verseSelectionInfo: HyperlinkTarget?
    val layoutCoordinates: LayoutCoordinates?
    val isStaticContent: Boolean?
}
