/*
 * Finds a recommended tile's views once per inflated view, so RecommendedAdapter can switch
 * between the ebook cover group and the audio cover group on each bind without searching the view
 * tree again.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Open so that subclasses can add views of their own.
 */
open class RecommendedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ebookCoverImageContainer: View = view.findViewById(quabevio.melvovio.R.id.ebook_cover_image_container)
    val ebookSpineOverlay: ImageView = view.findViewById(quabevio.melvovio.R.id.spine_overlay)
    val ebookCoverImage: ImageView = view.findViewById(quabevio.melvovio.R.id.ebook_cover_image)

    val audioCoverImageContainer: View = view.findViewById(quabevio.melvovio.R.id.audio_cover_image_container)
    val audioCoverImage: ImageView = view.findViewById(quabevio.melvovio.R.id.audio_cover_image)
    val audioIconFrame: ImageView = view.findViewById(quabevio.melvovio.R.id.audio_frame_icon)

    /**
     * Nullable because a layout without this ID yields null, and binding then skips the title.
     */
    val title: TextView? = view.findViewById(quabevio.melvovio.R.id.title)
}
