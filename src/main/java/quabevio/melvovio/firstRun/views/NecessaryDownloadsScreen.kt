/*
 * Renders the first-run download screen: a full-screen card with a title above a grid of the
 * chosen products, each drawn by DownloadingProduct. State comes from the view model's
 * bibleChooserStateFlow, collected as Compose state so the grid redraws as it changes. When that
 * state reports a valid installed item, the caller's onComplete is invoked, which hands control
 * onward. Each tile sizes itself by whether the product is audio, and shows a progress overlay
 * while a download runs.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.fragments.library.models.ILibraryImage
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.themes.QuabeVioTheme
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

@Composable
fun NecessaryDownloadScreen(
    bibleChooserViewModel: IBibleChooserViewModel,
    onComplete: () -> Unit
) {
    Surface(
        color = QuabeVioTheme.colors.otLibraryBackground,
        modifier = Modifier
            .fillMaxSize()
    ) {
        Card(
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(id = R.string.first_run_downloading_your_bibles)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Collecting inside the Row means each new state emission recomposes this Row,
                    // re-running the completion check and rebuilding the grid.
                    val state by bibleChooserViewModel.bibleChooserStateFlow.collectAsState()

                    // The check runs during composition, so onComplete is called on every
                    // recomposition in which validItemInstalled is still true, not once per
                    // change.
                    if (state.validItemInstalled) {
                        onComplete()
                    }
                    // A null selection draws no grid, and an empty list gives an empty grid.
                    // Adaptive(50.dp) fits as many columns of at least 50dp as the width allows.
                    state.selectedProducts?.let { products ->
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(50.dp)
                        ) {
                            this.items(products.size) { index ->
                                DownloadingProduct(product = products[index])
                            }
                        }
                    }
                }

            }
        }
    }
}

@Composable
fun DownloadingProduct(
    product: IFirstRunBible,
) {
    val downloadProgress = product.downloadProgress
    val downloading = product.isDownloading
    val width = 32.dp
    // x is true for non-audio products, so audio gets a square 32x32 tile and everything else a
    // 32x48 portrait tile.
    val x = product.isAudio.let { !it }
    val height = if (x) { 48.dp } else { 32.dp }
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        Card (
            modifier = Modifier.size(width, height),
            shape = RectangleShape
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(product.getThumbnailData)
                    .memoryCacheKey(product.productId.toString())
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build(),
                contentDescription = product.title,
                contentScale = ContentScale.Fit
            )
        }
        // The overlay is drawn only while this flag is true, and its progress value is read at
        // that point.
        val showDownloading = downloading.value
        if (showDownloading) {
            // The ILibraryImage passed here repeats the tile's dimensions as floats (32 by 48, or
            // 32 by 32 for audio), with arc sizes 16 and 18. Box's TopStart alignment lays the
            // overlay over the thumbnail card.
            DownloadOverlay(
                type = object : ILibraryImage {
                    override val width: Float
                        get() = 32f
                    override val height: Float
                        get() = if(x) { 48f } else { 32f }
                    override val downloadArcSize: Float
                        get() = 16f
                    override val downloadOuterArcSize: Float
                        get() = 18f
                },
                curProgress = downloadProgress.value
            )
        }
    }
}
