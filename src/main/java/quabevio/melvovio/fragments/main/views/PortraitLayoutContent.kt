/*
 * Lays out the portrait reader as a column with the verse selection and progress bar on top and
 * the reader web view in a box below it. The bar reports its height back through a callback into
 * remembered state, and that height is used to work out how far the web view sits below the top
 * inset while the toolbar is locked.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainWebViewSelectVerseAndProgressViewModel
import quabevio.melvovio.fragments.reader.view.QuabeVioMainWebView
import quabevio.melvovio.fragments.reader.view.QuabeVioMainWebViewSelectVerseAndProgress
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel

@Composable
fun PortraitLayoutContent(
    paddingValues: PaddingValues,
    mainWebViewSelectVerseAndProgressViewModel: MainWebViewSelectVerseAndProgressViewModel,
    isToolbarLocked: Boolean,
    mainToolbarViewModel: IMainToolbarViewModel,
    mainReaderViewModel: BibleWebViewViewModel
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Holds the bar's last reported height, starting at 0.dp, so the padding below is
        // recomputed each time the bar reports a new height.
        var webViewSelectVerseAndProgressBottomPixelOffset by remember { mutableStateOf(0.dp) }
        // The third, positional lambda toggles the main toolbar through the toolbar view model.
        QuabeVioMainWebViewSelectVerseAndProgress(
            stateModel = mainWebViewSelectVerseAndProgressViewModel.stateModel,
            onHeightUpdated = {
                webViewSelectVerseAndProgressBottomPixelOffset = it
            },
            { mainToolbarViewModel.toggleToolbar() }
        )

        // When the toolbar is locked, the web view is padded by the top inset minus the bar's
        // height, clamped at zero. For example, a 56.dp inset and a 20.dp bar give 36.dp, while a
        // 60.dp bar gives -4.dp, which becomes 0.dp. When the toolbar is not locked, the padding
        // is 0.dp.
        val contentModifier = Modifier.padding(top = (if (isToolbarLocked) (paddingValues.calculateTopPadding() - webViewSelectVerseAndProgressBottomPixelOffset) else 0.dp).coerceAtLeast(0.dp))

        Box (modifier = contentModifier, contentAlignment = Alignment.TopStart) {
            // Reader state is collected with lifecycle awareness, and each new value recomposes
            // the web view.
            QuabeVioMainWebView(mainReaderViewModel.readerStateModel.collectAsStateWithLifecycle().value)
        }
    }
}
