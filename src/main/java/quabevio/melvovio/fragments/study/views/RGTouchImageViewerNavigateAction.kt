/*
 * Navigates to a BibleWebView route built from a media item's location; items that are not
 * ContentMediaItem are silently ignored.
 */
package quabevio.melvovio.fragments.study.views

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import core.otRelatedContent.items.IMediaItem
import unnamed.ContentMediaItem

private class RGTouchImageViewerNavigateAction(
    private val query: IMediaItem,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        (query as? ContentMediaItem)?.let { mediaItem ->
            val location = mediaItem.GetLocation()
            // withArgs receives the product id and the whole location as route arguments.
            val path = BibleWebViewRoutes.BibleWebView.withArgs(
                location.productId,
                location
            )
            navController.navigate(path)
        }
    }
}
