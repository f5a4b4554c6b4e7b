/*
 * Web-view event to open a document at an optional location; the mutable consumed flag starts
 * false.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import unnamed.LibraryProduct
import unnamed.ParsingFragment
import unnamed.ReadingLocation

data class OpenDocumentInWebView(
    val doc:LibraryProduct?,
    val location:ReadingLocation?,
    val parsingHistoryData: ParsingFragment?,
    var consumed:Boolean = false): IWebViewEvents
