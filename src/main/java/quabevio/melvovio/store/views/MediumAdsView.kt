/*
 * Shows medium ads in a horizontal RecyclerView. The adapter needs the container's pixel width, so
 * it is built only after the list has been laid out. initView registers a one-shot layout
 * listener. When that listener fires, it removes itself, creates the adapter from the width and
 * data, attaches it, and scrolls to the first item.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.fragments.IUrlHandler

/**
 * ItemView for Medium Ads
 */
private const val ITEM_WIDTH_AS_PERCENT_OF_CONTAINER = 0.3

class MediumAdsView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, styleAttribute: Int) : super(context, attrs, styleAttribute)

    fun initView(urlHandler: IUrlHandler, data: MediumAds) {

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int) {
                // Removing the listener first stops later layout passes from building a new
                // adapter each time.
                v?.removeOnLayoutChangeListener(this)
                // The width comes from the new bounds; for example, left 0 and right 1080 give
                // 1080 pixels, passed to the adapter as 1080f.
                val width = right - left
                val adapter = MediumAdsAdapter(urlHandler = urlHandler, containerWidthInPixels = width.toFloat(), data = data)
                // The layout manager and adapter are set inside the callback, so the list shows
                // nothing before its first layout.
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()

                // Start at the first item.
                if (data.mediumAds.isNotEmpty()) recyclerView.smoothScrollToPosition(0)

            }
        })
    }
}
