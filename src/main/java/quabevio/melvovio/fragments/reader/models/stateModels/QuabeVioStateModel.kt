/*
 * Gathers the reader's interfaces, DOM width and scale, loading, paging and popup flags, and two
 * callbacks into one immutable state value.
 */
package quabevio.melvovio.fragments.reader.models.stateModels

import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioJavascriptInterface
import quabevio.melvovio.fragments.reader.view.BibleWebView

/**
 * Function fields compare by reference in the generated equals, so passing fresh lambdas makes
 * otherwise equal states unequal.
 */
data class QuabeVioStateModel(
    val readerCoreInterface: QuabeVioCoreInterface,
    val readerJSInterface: QuabeVioJavascriptInterface,
    val domWidth: Int,
    val domScale: Float,
    val isLoadingContent: Boolean,
    val isPaging: Boolean,
    val showTextSelectionPopup: Boolean,
    val setWebTextView: (BibleWebView) -> Unit,
    val onShowTextSelectionPopup: (Boolean) -> Unit,
)
