/*
 * Binds each entry of MediumAds to a card that shows its title and an image loaded by Coil.
 * Tapping a card passes the ad's target to the URL handler. The card width is fixed when the
 * holder is created, based on the container width.
 */
package quabevio.melvovio.store.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.fragments.IUrlHandler
import quabevio.melvovio.util.UIUtils

import coil.load

import kotlin.math.max

/**
 * Positions index directly into data.mediumAds, and getItemCount uses its size.
 */
class MediumAdsAdapter(
    private val urlHandler: IUrlHandler,
    private val containerWidthInPixels: Float,
    private val data: MediumAds
) : RecyclerView.Adapter<MediumAdsAdapter.ViewHolder>() {
    @StabilityInferred(parameters = 0)
    class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val clickableView: View = view.findViewById(R.id.clickable_view)
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val textView: TextView = view.findViewById(R.id.text_view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry is cast to MediumAdsThreeItems.MediumAd. An entry of another type would
        // throw here.
        val item = data.mediumAds[position] as MediumAdsThreeItems.MediumAd
        holder.textView.text = item.title
        val imageView = holder.imageView
        imageView.load(item.imageUrl.toString()) {
            // The placeholder is shown until the image loads.
            placeholder(R.drawable.ic_rp_template_landscape_placeholder)
        }
        holder.clickableView.setOnClickListener {
            urlHandler.handleTargetUrl(
                item.target,
                "medium_ads",
                "item"
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.medium_ads_item,
            parent,
            false
        )
        // The card is the wider of 30% of the container and 280dp. For example, a 1200px container
        // gives 360px, so 280dp wins whenever it converts to more than 360px.
        val widthPortion = (containerWidthInPixels * 0.3).toInt()
        val width = max(widthPortion, UIUtils.convertDpToPixels(280f).toInt())
        val layoutParams = view.layoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun getItemCount(): Int
            = data.mediumAds.size

    /**
     * Every item uses the same layout, so one constant view type is returned.
     */
    override fun getItemViewType(position: Int): Int
            = 1
}
