/*
 * Shows the related-content sections as settings rows, each with a title, an icon picked from that
 * title and an enabled or disabled line, and saves a new order after the user drags rows. The
 * shared ArrayLoaderAdapter flow is followed: loadAsync supplies the sections, createItemView
 * inflates a row and bindItemView fills it, and onMoveComplete runs once a move ends. After
 * saving, "RelatedContentConfigurationChangedEvent" is posted so listeners can pick up the new
 * order.
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.adapters.ArrayLoaderAdapter
import quabevio.melvovio.adapters.ItemClickHandler
import quabevio.melvovio.util.ReadingModeUtils
import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCSectionConfig
import core.otRelatedContent.config.RCUserQueryProvider
import core.otRelatedContent.query.IRCQuerySection
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject

class RCConfigAdapter(
    context: Context,
    clickHandler: ItemClickHandler<IRCQuerySection>
) : ArrayLoaderAdapter<IRCQuerySection, View>(context, clickHandler) {
    override fun createItemView(): View {
        // With a null parent, the root layout parameters from rc_setting are not applied when
        // inflating.
        return LayoutInflater.from(_context).inflate(R.layout.rc_setting, null)
    }

    override fun bindItemView(view: View, item: IRCQuerySection) {
        val name = item.GetTitle()
        val label = view.findViewById<View>(R.id.firstLine) as TextView
        label.setText(name)
        val icon = view.findViewById<View>(R.id.icon) as ImageView
        // The icon is keyed on the displayed title, so any title missing from drawableId gets the
        // generic content icon.
        icon.setImageResource(drawableId(name))
        // The else branch clears the filter, so a view bound earlier in dark mode does not keep
        // the tint.
        if (ReadingModeUtils.getInstance().isDarkMode()) {
            icon.setColorFilter(-0x44433c, PorterDuff.Mode.SRC_IN)
        } else {
            icon.clearColorFilter()
        }
        val subLabel = view.findViewById<View>(R.id.secondLine) as TextView
        subLabel.setText(if (item.IsEnabled()) R.string.enabled else R.string.disabled)
    }

    /**
     * Matching is on the lowercased title; for example, "My Notes" becomes "my notes" and maps to
     * the notes icon. "cross references" and "related verses" share one icon, and "content" gives
     * the same result as the fallback.
     */
    private fun drawableId(key: String): Int {
        val string = key.lowercase(Locale.getDefault())
        return when (string) {
            "bibles" -> R.drawable.rg_bibles_icon
            "charts" -> R.drawable.rg_charts_icon
            "commentaries" -> R.drawable.rg_commentaries_icon
            "cross references" -> R.drawable.rg_related_verses_icon
            "images" -> R.drawable.rg_images_icon
            "introductions" -> R.drawable.rg_introductions_icon
            "maps" -> R.drawable.rg_maps_icon
            "my notes" -> R.drawable.my_stuff_notes_icon
            "outlines" -> R.drawable.rg_outlines_icon
            "people" -> R.drawable.rg_people_icon
            "places" -> R.drawable.rg_places_icon
            "related verses" -> R.drawable.rg_related_verses_icon
            "sermons" -> R.drawable.rg_sermons_icon
            "tags" -> R.drawable.my_stuff_tags_icon
            "topics" -> R.drawable.rg_topics_icon
            "videos" -> R.drawable.rg_videos_icon
            "content" -> R.drawable.rg_content_icon
            else -> R.drawable.rg_content_icon
        }
    }

    override fun loadAsync(): Iterable<IRCQuerySection> {
        return RCUserQueryProvider.Instance().GetSections() as Iterable<IRCQuerySection>
    }

    override fun onMoveComplete() {
        // Persist the new section order in the background and announce the change
        GlobalScope.launch(Dispatchers.IO) {
            // Sort indexes follow the order in _items and start at 0. Items that are not
            // RCSectionConfig are skipped without using an index, so [config A, other, config C]
            // saves A as 0 and C as 1.
            var i = 0L
            for (o in _items) {
                val config: RCSectionConfig? = ComparableObject.asType(o, RCSectionConfig::class.java)
                if (config == null) continue
                config.SetSortIndex(i++)
                config.Save()
            }
            // The event is posted once, after the loop, from the IO dispatcher, even when nothing
            // was saved.
            otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
        }
    }
}
