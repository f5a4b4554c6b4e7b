package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import quabevio.melvovio.store.adapters.StoreHomePagerAdapter
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.fragments.IUrlHandler

/**
 * The store home's carousel row: a pager of the row's images that advances by itself; a tapped
 * image's target goes to the url handler.
 */
class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun initView(urlHandler: IUrlHandler, data: Carousel) {
        StoreHomePagerAdapter(urlHandler, data.items, viewPager).startAutoScroll()
    }
}
