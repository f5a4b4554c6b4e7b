/*
 * Shows a related-content image on a Compose screen by hosting a classic ImageView that displays
 * the view model's bitmap. The bitmap is collected as lifecycle-aware state, so each new bitmap
 * triggers recomposition and the AndroidView update block replaces the drawable. Outside a split
 * window, a toolbar offers back, open-in-reader and full-screen actions. The last two act only
 * when the media item is a ContentMediaItem.
 */
package quabevio.melvovio.fragments.study.views

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.ImageView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.study.viewModels.RelatedContentImageViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import core.otRelatedContent.items.IMediaItem
import unnamed.ContentMediaItem

/**
 * The toolbar's open action: a media item of a book's content opens the reader at its location.
 */
private fun IMediaItem?.onFirst(navController: NavHostController) {
    // Null and other media item types do nothing. A ContentMediaItem whose GetLocation returns
    // null throws here, because the product id is read with !!.
    if (this is ContentMediaItem) {
        navController.navigate(
            BibleWebViewRoutes.BibleWebView.withArgs(productId = GetLocation()!!.productId, location = GetLocation())
        )
    }
}

/**
 * The toolbar's full-screen action: a media item of a book's content is shown in the image screen,
 * which runs in its own activity and reads ProductID, Title and Href.
 */
private fun IMediaItem?.onSecond() {
    if (this is ContentMediaItem) {
        val customData = Bundle()
        // The same document id fills the ProductID extra and looks up the document info that
        // resolves the item's manifest row into the Href path. A missing document info throws
        // through !!.
        val docID = GetLocation()!!.productId
        customData.putLong("ProductID", docID)
        customData.putString("Title", GetTitle())
        customData.putString(
            "Href",
            otLibrary.getInstance().getDocumentInfo(docID)!!.getContent().resolveItemPath(queryManifestItemRow())
        )
        // The activity is launched from the main activity that ActivityManager holds, not from the
        // composable's context.
        OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), ImageFragment::class.java, customData)
    }
}

@Composable
fun RGTouchImageViewer(
    containingWindowEnum: ContainingWindowEnum,
    rcImageViewModel: RelatedContentImageViewModel,
    navController: NavHostController,
) {
    // Back pops this destination off the navigation stack.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    val context = LocalContext.current
    // The value is read during composition, so the update block below always uses the latest
    // bitmap. A null bitmap clears the ImageView.
    val bmp = rcImageViewModel.bitmap.collectAsStateWithLifecycle().value
    val mediaItem = rcImageViewModel.mediaItem

    Scaffold(
        containerColor = QuabeVioTheme.colors.otPopupBackground,
        topBar = {
            // The toolbar is hidden when the viewer is shown inside a split window
            if (containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW)
            {
                // The action lambdas use the mediaItem read during this composition.
                RGImageToolbar(
                    null,
                    onBackPressed,
                    { mediaItem.onFirst(navController) },
                    { mediaItem.onSecond() },
                )
            }
        }
    ) { contentPadding ->
        AndroidView(
            factory = { ImageView(it) },
            modifier = Modifier
                .padding(contentPadding)
                .fillMaxSize(),
            update = { imageView ->
                imageView.setImageDrawable(bmp?.let { BitmapDrawable(context.resources, it) })
            }
        )
    }
}
