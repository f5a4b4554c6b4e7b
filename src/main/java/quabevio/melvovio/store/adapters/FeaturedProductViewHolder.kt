/*
 * Holds the views of one featured-product tile, looked up once when the holder is built, so
 * FeaturedProductAdapter.onBindViewHolder can switch between the ebook and audio cover containers
 * and set the title without searching the layout again.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

@StabilityInferred(parameters = 0)
open class FeaturedProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ebookCoverImageContainer: View
    val ebookCoverImage: ImageView
    val spineOverlay: ImageView
    val audioCoverImageContainer: View
    val audioCoverImage: ImageView
    val audioIconFrame: ImageView
    /**
     * Nullable because findViewById returns null when the layout has no R.id.title view; the
     * adapter sets its text only through a safe call.
     */
    val title: TextView?

    init {
        ebookCoverImageContainer = view.findViewById(R.id.ebook_cover_image_container)
        ebookCoverImage = view.findViewById<ImageView>(R.id.ebook_cover_image)
        spineOverlay = view.findViewById<ImageView>(R.id.spine_overlay)
        audioCoverImageContainer = view.findViewById(R.id.audio_cover_image_container)
        audioCoverImage = view.findViewById<ImageView>(R.id.audio_cover_image)
        audioIconFrame = view.findViewById<ImageView>(R.id.audio_frame_icon)
        title = view.findViewById<TextView?>(R.id.title)
    }
}
