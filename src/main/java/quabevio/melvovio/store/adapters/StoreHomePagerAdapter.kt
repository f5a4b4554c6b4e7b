/*
 * Runs an image carousel on a ViewPager2 that seems endless. The adapter holds three back-to-back
 * copies of the items, attaches itself to the pager and starts on the first item of the middle
 * copy. When scrolling settles in an outer copy, the page callback jumps one copy length toward
 * the middle without animation. A main-thread runnable moves one page forward after SCROLL_DELAY,
 * and every scroll event cancels and re-posts it, so each automatic advance re-arms the next once
 * startAutoScroll has run. Taps pass the item's target to the IUrlHandler.
 */
package quabevio.melvovio.store.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import quabevio.melvovio.R
import quabevio.melvovio.store.data.CarouselItem
import quabevio.melvovio.store.fragments.IUrlHandler

/**
 * Milliseconds between automatic advances, counted from the latest scroll event.
 */
private const val SCROLL_DELAY = 6000L

class StoreHomePagerAdapter(
    private val callback: IUrlHandler,
    private val originalDataSet: List<CarouselItem>,
    private val viewPager: ViewPager2
) : RecyclerView.Adapter<StoreHomePagerAdapter.ViewHolder>() {
    /**
     * Holds 3 × n items for n originals.
     */
    private val dataSet: MutableList<CarouselItem> = ArrayList()
    /**
     * Runs the auto-scroll on the main looper, where the pager may be changed.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val autoScroll: Runnable
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
    }


    init {
        // Built in init because the lambda captures this adapter.
        autoScroll = Runnable { advanceToNextPage(this) }
        // three copies of the items so the carousel can wrap around in both directions
        dataSet.addAll(originalDataSet)
        dataSet.addAll(originalDataSet)
        dataSet.addAll(originalDataSet)
        // Building the adapter is enough to attach it and register the callback. With n = 4 the
        // pager starts at position 4.
        viewPager.setAdapter(this)
        viewPager.registerOnPageChangeCallback(PageChangedCallback())
        viewPager.setCurrentItem(originalDataSet.size, false)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]
        coil.Coil.imageLoader(holder.imageView.context).enqueue(coil.request.ImageRequest.Builder(holder.imageView.context)
            .data(item.imageUrl)
            .target(holder.imageView)
            .placeholder(R.drawable.ic_rp_template_landscape_placeholder)
            .build()
        )
        // The listener captures this bound item, and binding a recycled holder again replaces it.
        holder.imageView.setOnClickListener { v -> onCarouselItemClicked(this, item, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.store_home_carousel_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun startAutoScroll() {
        // Each call posts one more delayed run, and onPageScrolled removes pending runs before it
        // posts.
        mainHandler.postDelayed(autoScroll, SCROLL_DELAY)
    }

    inner class PageChangedCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // jump back into the middle copy when resting in the first or last copy
                val currentItem = viewPager.currentItem
                // Example with n = 4: resting at 3 jumps to 7, and resting at 8 jumps to 4. The
                // pages look the same, so the jump is invisible.
                if (currentItem < originalDataSet.size) {
                    viewPager.setCurrentItem(currentItem + originalDataSet.size, false)
                } else if (currentItem >= 2 * originalDataSet.size) {
                    viewPager.setCurrentItem(currentItem - originalDataSet.size, false)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // every time the pager scrolls, reset the timer for advancing automatically
            mainHandler.removeCallbacks(autoScroll)
            startAutoScroll()
        }
    }
    companion object {
        @JvmStatic
        fun onCarouselItemClicked(adapter: StoreHomePagerAdapter,item: CarouselItem, v: View) {
            // The two labels are passed along with the item's target.
            adapter.callback.handleTargetUrl(item.target, "carousel", "item")
        }

        fun advanceToNextPage(adapter: StoreHomePagerAdapter) {
            val viewPager = adapter.viewPager
            // Smooth-scrolls one page ahead. Running into the third copy is handled by the idle
            // jump in PageChangedCallback.
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }
}
