/*
 * Lays out the first-run Bible chooser as a Scaffold around an adaptive grid, driven by the state
 * flow of an IBibleChooserViewModel. The grid is built in sections: offered free Bibles, more free
 * Bibles, paid Bibles and more paid Bibles. Each section is shown or hidden by whether its list is
 * null, empty or flagged in the state. Tiles of every kind are drawn by the private BibleTile,
 * which reads each Bible's selected, downloading and progress states.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The first screen of first run: the Bibles offered for download (selected ones are ticked), more
 * free Bibles on request, and Bibles for purchase. The bottom button continues (or skips when
 * nothing is selected); it goes to the necessary-downloads screen while a chosen Bible is still
 * downloading.
 */
@Composable
internal fun BibleChooserScreen(
    bibleChooserViewModel: IBibleChooserViewModel,
    onContinue: () -> Unit,
    onHelpMeChoose: () -> Unit,
    onNeedDownload: () -> Unit
) {
    // collectAsState recomposes the screen on every new state from the flow, so both the grid and
    // the button's click read the latest values.
    val state = bibleChooserViewModel.bibleChooserStateFlow.collectAsState()
    // The context is read here in composition because the paid tiles' click handlers need it, and
    // a CompositionLocal cannot be read inside a click.
    val localContext = LocalContext.current
    // The button checks only free Bibles, offered and more. listOfNotNull drops a null more list
    // before flatten, and one selected Bible still downloading is enough to go to the downloads
    // screen. Paid Bibles are not looked at.
    Scaffold(
        topBar = {
            BasicTopBarWithDivider("Choose Your Bibles", onHelpMeChoose)
        },
        bottomBar = {
            Button(
                onClick = {
                    val chosen = listOfNotNull(state.value.offeredBibles, state.value.moreItems).flatten()
                    if (chosen.any { it.isSelected.value && it.isDownloading.value }) {
                        onNeedDownload()
                    } else {
                        // This branch is also taken when nothing is selected at all.
                        onContinue()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                content = BibleChooserTextLabel(state)
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { padding ->
        val offered = state.value.offeredBibles.orEmpty()
        val more = state.value.moreItems
        val paid = state.value.paid.orEmpty()
        val morePaid = state.value.morePaid.orEmpty()
        // Adaptive(110.dp) fits as many columns of at least 110 dp as the width allows, e.g. 3 on
        // a grid 360 dp wide.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(110.dp),
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
        ) {
            items(offered.size, BibleChooserGridItemsKey2(FirstRunBibleProductId, offered), null,
                BibleChooserGridItemsContentType4(BibleChooserGridItemsNoContentType6, offered),
                BibleChooserGridItemsItem5(offered, bibleChooserViewModel))
            // Null and empty differ here: null draws the show-more item, while an empty list draws
            // neither that item nor a section.
            if (more == null) {
                item(span = GridSpanTwoA) {
                    ShowMoreBiblesItem(bibleChooserViewModel).invoke(this)
                }
            } else if (more.isNotEmpty()) {
                // maxLineSpan makes the header take a whole row, whatever the column count.
                item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsBibleChooserScreen.lambda4)
                items(more.size, BibleChooserGridItemsKey7(FirstRunBibleProductIdB, more), null,
                    BibleChooserGridItemsContentType9(BibleChooserGridItemsNoContentType6, more),
                    BibleChooserGridItemsItem20(more, bibleChooserViewModel))
            }
            if (paid.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsBibleChooserScreen.lambda1)
                items(paid.size, ItemKeyAt(ProductIdKey, paid), null, ItemContentTypeAt(NullItemLambda1, paid)) { index ->
                    with(BibleGridItemClick(paid, bibleChooserViewModel, localContext)) { invoke(index) }
                }
                // The view-more item appears only when paid Bibles are shown, more paid Bibles are
                // waiting and the flag is still off. Once the flag is on, the item is gone.
                if (!state.value.showMorePaid && morePaid.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        with(ViewMoreBiblesItem(bibleChooserViewModel)) { invoke() }
                    }
                }
            }
            // This section sits outside the paid check, so more paid Bibles show whenever the flag
            // is set, even with an empty paid list.
            if (state.value.showMorePaid) {
                items(morePaid.size, ItemKeyAt(StoreProductIdMapper, morePaid), null, ItemContentTypeAt(NullItemLambda1, morePaid)) { index ->
                    with(BibleGridItemAction(morePaid, bibleChooserViewModel, localContext)) { invoke(index) }
                }
                // An odd count gets one extra cell, e.g. 5 tiles become 6 grid items.
                if (morePaid.size % 2 == 1) {
                    item(content = ComposableSingletonsBibleChooserScreen.lambda2)
                }
            }
        }
    }
}

/**
 * A free Bible tile; a tap selects or deselects it.
 */
@Composable
internal fun BibleChooserItem(itemContent: IFirstRunBible, onTick: () -> Unit, includeDollars: Boolean) {
    // Free tiles get a transparent background. includeDollars only shows a price if the item is
    // really a StoreFirstRunBible.
    BibleTile(itemContent, onTick, includeDollars, Color.Transparent)
}

/**
 * A store Bible tile; the price shows under the title when includeDollars is set.
 */
@Composable
internal fun BibleChooserItem(bible: StoreFirstRunBible, bibleItemClick: () -> Unit, includeDollars: Boolean, backgroundColor: Color) {
    BibleTile(bible, bibleItemClick, includeDollars, backgroundColor)
}

/**
 * An empty cell that keeps a grid row filled in the given colour.
 */
@Composable
internal fun InvisibleBibleItem(backgroundColor: Color) {
    // The cell is fixed at 200 dp tall, whatever the tiles beside it measure.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .background(backgroundColor)
    )
}

@Composable
private fun BibleTile(bible: IFirstRunBible, onClick: () -> Unit, includeDollars: Boolean, backgroundColor: Color) {
    // background and clickable come before padding, so the 8 dp padding is both coloured and
    // inside the tap area.
    Column(
        modifier = Modifier
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The selection border and the tick badge sit on this box, so they frame only the
        // thumbnail and not the title.
        Box(
            modifier = if (bible.isSelected.value) Modifier.border(BorderStroke(2.dp, QuabeVioTheme.colors.otAccentColor)) else Modifier,
            contentAlignment = Alignment.Center
        ) {
            // Fit scales the thumbnail inside the 120 dp height without cropping it.
            AsyncImage(
                model = bible.getThumbnailData,
                contentDescription = bible.title,
                modifier = Modifier.height(120.dp),
                contentScale = ContentScale.Fit
            )
            if (bible.isSelected.value) {
                Surface(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.TopEnd),
                    color = QuabeVioTheme.colors.otAccentColor,
                    content = ComposableSingletonsBibleChooserScreen.lambda5
                )
            }
        }
        if (bible.isDownloading.value) {
            // downloadProgress is taken on a 0 to 100 scale, e.g. 45 becomes 0.45. The lambda
            // reads the value when the bar is drawn.
            LinearProgressIndicator(
                progress = { bible.downloadProgress.value / 100f },
                modifier = Modifier.fillMaxWidth()
            )
        }
        Text(
            text = bible.title,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // A null price still draws an empty line, so a store tile keeps its height whether it is
        // priced or not.
        if (includeDollars && bible is StoreFirstRunBible) {
            Text(
                text = bible.storeProduct.ourPrice ?: "",
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        }
    }
}
