/*
 * Lists store features in a RecyclerView, each row holding a small icon, a name and a description
 * that expands or collapses when tapped. swapList replaces the data and redraws. onBindViewHolder
 * loads the icon with Coil at 24dp, fills in the text and shows the description only if the
 * Feature is marked expanded. The expanded flag lives on each Feature rather than in the row, so a
 * recycled row is redrawn in the right state.
 */
package quabevio.melvovio.store.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.store.data.Feature
import quabevio.melvovio.util.UIUtils
import coil.request.ImageRequest
import java.util.ArrayList

@StabilityInferred(parameters = 0)
class FeaturesAdapter : RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {
    /**
     * Backing list read by position; it is public and replaced whole by swapList.
     */
    var mDataSet: List<Feature> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.store_feature_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feature = mDataSet[position]
        // Icon edge in pixels for 24dp, passed to Coil so it decodes the image at that size rather
        // than the source size.
        val iconRes = UIUtils.convertDpToPixels(24f).toInt()
        holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val url = feature.getImageUrl()
        val imageLoader = coil.Coil.imageLoader(holder.imageView.getContext())
        val request = ImageRequest.Builder(holder.imageView.getContext())
            .data(url)
            .target(holder.imageView)
            .size(iconRes, iconRes)
            .build()
        imageLoader.enqueue(request)

        holder.nameView.text = feature.getName()

        holder.descriptionView.text = feature.getDescription()
        // Rebinding reads the stored flag, so a row reused for another feature never keeps the
        // previous feature's expanded state.
        holder.descriptionView.visibility = if (feature.isExpanded()) View.VISIBLE else View.GONE
        // On tablets the description is limited to 160dp wide; on phones it fills the row.
        holder.descriptionView.getLayoutParams().width =
            if (UIUtils.isTablet()) UIUtils.convertDpToPixels(160f).toInt()
            else ViewGroup.LayoutParams.MATCH_PARENT
        // toggle the description when the item is tapped
        holder.tappable.setOnClickListener { view -> toggleFeatureExpanded(feature, holder, view) }
    }

    fun swapList(items: List<Feature>) {
        mDataSet = items
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tappable: View
        var imageView: ImageView
        var nameView: TextView
        var descriptionView: TextView

        init {
            tappable = view.findViewById(R.id.button)
            imageView = view.findViewById<ImageView>(R.id.image)
            nameView = view.findViewById<TextView>(R.id.name)
            descriptionView = view.findViewById<TextView>(R.id.description)
        }
    }

    companion object {
        @JvmStatic
        fun toggleFeatureExpanded(feature: Feature, holder: FeaturesAdapter.ViewHolder, view: View?) {
            // Flips the visibility directly on the holder and then flips the stored flag, with no
            // notify call, so only the tapped row changes and later binds agree with it.
            if (feature.isExpanded()) {
                holder.descriptionView.visibility = View.GONE
            } else {
                holder.descriptionView.visibility = View.VISIBLE
            }

            feature.setExpanded(!feature.isExpanded())
        }
    }
}
