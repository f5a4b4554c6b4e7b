/*
 * Opens a media item as an ImageFragment in a new fragment activity, passing its product id, title
 * and resolved content path in a Bundle; queries that are not ContentMediaItem do nothing.
 */
package quabevio.melvovio.fragments.study.views

import android.os.Bundle
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import core.otRelatedContent.items.IMediaItem
import unnamed.ContentMediaItem

private class RGTouchImageViewerOpenAction(private val query: IMediaItem) : () -> Unit {
    override fun invoke() {
        (query as? ContentMediaItem)?.let { mediaItem ->
            val args = Bundle()
            val productId = mediaItem.GetLocation().productId
            val ri = otLibrary.getInstance().getDocumentInfo(productId)
            args.putLong(
                "ProductID",
                productId
            )
            args.putString(
                "Title",
                mediaItem.GetTitle()
            )
            // If getDocumentInfo returned null, the !! throws here, after ProductID and Title are
            // in the Bundle but before anything is launched; otherwise the manifest row resolves
            // to a path in that document's content.
            val href = ri!!.getContent().resolveItemPath(mediaItem.queryManifestItemRow())
            args.putString(
                "Href",
                href
            )
            // The main activity instance held by ActivityManager is the one that starts the new
            // activity.
            OTFragmentActivity.launch(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                ImageFragment::class.java,
                args
            )
        }
    }
}
