/*
 * Lays out landscape reader content as a column, with the verse-select-and-progress bar on top and
 * the web reader below it. The selector reports its measured height through
 * LandscapeSelectVerseHeightSetter into remembered state. When the toolbar is locked, that height
 * is taken off the reader's top padding. The selector's onShowToolbar callback calls showToolbar
 * on the toolbar view model.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainWebViewSelectVerseAndProgressViewModel
import quabevio.melvovio.fragments.reader.view.QuabeVioMainWebView
import quabevio.melvovio.fragments.reader.view.QuabeVioMainWebViewSelectVerseAndProgress
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel

/**
 *  Landscape mode reader content.
 */
internal class LandscapeReaderContent(
    private val mainWebViewSelectVerseAndProgressViewModel: MainWebViewSelectVerseAndProgressViewModel,
    private val toolbarViewState: IMainToolbarViewModel.MainToolbarViewState,
    private val mainToolbarViewModel: IMainToolbarViewModel,
    private val mainReaderViewModel: BibleWebViewViewModel,
): @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top Selector
            val selectVerseAndProgressHeight = remember { mutableStateOf( 0.dp ) }
            // The height setter is remembered, so one instance keeps writing into the same state
            // across recompositions. The toolbar action is rebuilt on each recomposition.
            QuabeVioMainWebViewSelectVerseAndProgress(
                stateModel = mainWebViewSelectVerseAndProgressViewModel.stateModel,
                onHeightUpdated = remember { LandscapeSelectVerseHeightSetter(selectVerseAndProgressHeight) },
                onShowToolbar = LandscapeShowToolbarAction(mainToolbarViewModel)
            )

            // Reader
            val locked by toolbarViewState.locked.collectAsStateWithLifecycle(false)
            // The height is 0.dp until the selector first reports it, so a locked first frame uses
            // the full top padding.
            Box(
                modifier = Modifier.padding(
                    top = (if (locked) {
                        // The selector already takes up its own height in the column, so only the
                        // rest of the top padding is applied. For example, 64.dp of padding minus
                        // a 40.dp selector leaves 24.dp.
                        paddingValues.calculateTopPadding() - selectVerseAndProgressHeight.value
                    } else {
                        // When unlocked, the reader gets no top padding. coerceAtLeast stops a
                        // selector taller than the padding from giving a negative value, which
                        // Modifier.padding rejects.
                        0.dp
                    }).coerceAtLeast(0.dp)
                ),
                contentAlignment = Alignment.TopStart
            ) {
                // The reader state is collected with lifecycle awareness and its current value is
                // passed in, so the web view recomposes on each new state.
                QuabeVioMainWebView(mainReaderViewModel.readerStateModel.collectAsStateWithLifecycle().value)
            }
        }
    }

}
