/*
 * Caches the views of a product cell: separate cover containers and images for ebooks and audio,
 * an audio frame icon, and a title. The title is nullable because findViewById returns null when
 * the inflated layout lacks that id.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

open class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ebookCoverImageContainer: View = view.findViewById(R.id.ebook_cover_image_container)
    val ebookCoverImage: ImageView = view.findViewById(R.id.ebook_cover_image)
    val audioCoverImageContainer: View = view.findViewById(R.id.audio_cover_image_container)
    val audioCoverImage: ImageView = view.findViewById(R.id.audio_cover_image)
    val audioIconFrame: ImageView = view.findViewById(R.id.audio_frame_icon)
    val title: TextView? = view.findViewById(R.id.title)
}
