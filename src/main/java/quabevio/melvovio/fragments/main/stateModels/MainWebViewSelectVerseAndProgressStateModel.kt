/*
 * Bundles what the main web view's verse selector and progress display use: the web view data, a
 * stream of typed reading progress that may be null, and a verse-chooser click handler.
 */
package quabevio.melvovio.fragments.main.stateModels

import android.content.Context
import androidx.compose.ui.geometry.Offset
import quabevio.melvovio.fragments.main.repo.ReadingProgressType
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import unnamed.ScaledValue

data class MainWebViewSelectVerseAndProgressStateModel(
    val mainWebViewData : StateFlow<WebViewDataModel>,
    val progress : Flow<Pair<ScaledValue, ReadingProgressType>?>,
    val onVerseChooserClicked :  (Context, Offset, Int) -> Unit)
