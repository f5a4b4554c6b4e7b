/*
 * Fills three fixed ad slots, each made of an image, a clickable overlay and a title, from a
 * three-ad data object. Each image loads asynchronously through Coil's image loader for the view's
 * context. Taps go to a URL handler through the companion's click method. initView finds the slots
 * by id among this view's children, so the layout must already be inflated into it.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import quabevio.melvovio.R
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.fragments.IUrlHandler
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

class MediumAdsThreeItemsView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, styleAttribute: Int) : super(context, attrs, styleAttribute)

    fun initView(urlHandler: IUrlHandler, data: MediumAdsThreeItems) {
        // Only exactly three ads fill the slots. Any other count leaves the view untouched, so
        // indices 0 to 2 always have a matching entry in each list below.
        if (data.mediumAds.size == 3) {
            // The three lists keep slot order, so ad 0 goes to image_view1, clickable_view1 and
            // text_view1.
            val imageViewList: List<ImageView> = listOf(findViewById(R.id.image_view1), findViewById(R.id.image_view2), findViewById(R.id.image_view3))
            val clickableViewList: List<View> = listOf(findViewById(R.id.clickable_view1), findViewById(R.id.clickable_view2), findViewById(R.id.clickable_view3))
            val textViewList: List<TextView> = listOf(findViewById(R.id.text_view1), findViewById(R.id.text_view2), findViewById(R.id.text_view3))
            for (i in data.mediumAds.indices) {
                val imageview: ImageView = imageViewList[i]
                val clickableView: View = clickableViewList[i]
                val ad = data.mediumAds[i]
                // The ad's imageUrl is passed as a string, and the ImageView is the target, so
                // Coil sets the image on it when the load completes.
                val request: ImageRequest = ImageRequest.Builder(imageview.context)
                        .data(ad.imageUrl.toString())
                        .target(imageview)
                        .build()
                val imageLoader: ImageLoader = Coil.imageLoader(imageview.context)
                // enqueue starts the load and returns at once, without waiting for the image.
                imageLoader.enqueue(request)
                // The lambda captures this iteration's ad, so each slot reports its own target.
                clickableView.setOnClickListener { view -> onAdItemClick(urlHandler, ad, view) }
                textViewList[i].text = ad.title
            }
        }
    }

    companion object {
        @JvmStatic
        fun onAdItemClick(urlHandler: IUrlHandler, ad: MediumAdsThreeItems.MediumAd, view: View?) {
            // Passes the ad's target with the fixed strings "medium_ads" and "item"; the clicked
            // view is not used.
            urlHandler.handleTargetUrl(ad.target, "medium_ads", "item")
        }
    }
}
