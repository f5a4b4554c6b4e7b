/*
 * Renders one of four call-to-action banners inside a FrameLayout, and each show method discards
 * the previous child before inflating a fresh one. The two subscription states share a tablet or
 * phone layout, chosen on every call, and differ only in title and action text. The two
 * related-content states share one layout and toggle which of the books or audio icons is visible.
 * The caller picks the method, so the container holds one banner at a time.
 */
package quabevio.melvovio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

class StoreCrossLinkButton : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun showWithSubscription() {
        // Cleared first, so repeated calls swap the banner instead of stacking children.
        removeAllViews()
        val layout = if (UIUtils.isTablet()) {
            R.layout.store_cross_link_button_subs_tablet
        } else {
            R.layout.store_cross_link_button_subs_phone
        }
        // Inflated with attachToRoot false so the parent's FrameLayout params apply, then added
        // explicitly once its texts are set.
        LayoutInflater.from(context).inflate(layout, this, false).also { view ->
            view.findViewById<TextView>(R.id.title_view).text =
                context.getString(R.string.subscription_also_available_with_colon)
            view.findViewById<TextView>(R.id.action_view).text =
                context.getString(R.string.learn_more)
            addView(view)
        }
    }

    fun showExpired() {
        removeAllViews()
        val layout = if (UIUtils.isTablet()) {
            R.layout.store_cross_link_button_subs_tablet
        } else {
            R.layout.store_cross_link_button_subs_phone
        }
        // Uses the same layouts as the subscription banner; only the two strings differ.
        LayoutInflater.from(context).inflate(layout, this, false).also { view ->
            view.findViewById<TextView>(R.id.title_view).text =
                context.getString(R.string.subscription_expired_colon)
            view.findViewById<TextView>(R.id.action_view).text =
                context.getString(R.string.subscription_resubscribe)
            addView(view)
        }
    }

    fun showRelatedEbooks() {
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.store_cross_link_button, this, false)
            .also { view ->
                view.findViewById<TextView>(R.id.action_view).text =
                    context?.getString(R.string.store_ebook_available)
                // Both icons are set explicitly because the same layout serves the audio banner
                // with the opposite visibility.
                view.findViewById<ImageView>(R.id.audio_icon).visibility = View.GONE
                view.findViewById<ImageView>(R.id.books_icon).visibility = View.VISIBLE
                addView(view)
            }
    }

    fun showRelatedAudio() {
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.store_cross_link_button, this, false)
            .also { view ->
                view.findViewById<TextView>(R.id.action_view).text =
                    context?.getString(R.string.store_audiobook_available)
                view.findViewById<ImageView>(R.id.books_icon).visibility = View.GONE
                view.findViewById<ImageView>(R.id.audio_icon).visibility = View.VISIBLE
                addView(view)
            }
    }
}
