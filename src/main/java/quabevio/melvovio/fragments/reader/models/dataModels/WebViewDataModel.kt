/*
 * Holds one reader web view window's state, keyed by windowId. Every other field defaults to null
 * except hasRibbon, which defaults to false.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import androidx.compose.ui.layout.LayoutCoordinates
import unnamed.HyperlinkTarget
import unnamed.TextSelection

/**
 * As a data class it supports copy() for changing single fields, and equality compares all eight
 * properties.
 */
data class WebViewDataModel(override val windowId: Int,
                       override val readerCoreInterface: QuabeVioCoreInterface? = null,
                       override val verseLocationWebViewData: VerseLocationWebViewData?=null,
                       override val textSelectionInfo: TextSelection? = null,
                       override val verseSelectionInfo: HyperlinkTarget? = null,
                       override val layoutCoordinates: LayoutCoordinates? = null,
                       override val isStaticContent:Boolean? = null,
                       override val hasRibbon:Boolean = false
) : IWebViewDataModel {

}
