/*
 * Lists the books of one related-content section, each with a cover image, a title and an on/off
 * switch, and saves a new book order after the user drags rows. The books come from the section
 * given to the constructor through loadAsync, and rows are inflated and bound through the same
 * ArrayLoaderAdapter flow as the section list. Flipping a switch saves that book's enabled flag at
 * once. A reorder instead saves every book's sort index on a background coroutine. Both paths then
 * post "RelatedContentConfigurationChangedEvent".
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.adapters.ArrayLoaderAdapter
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCBookConfig
import core.otRelatedContent.query.IRCQueryBook
import core.otRelatedContent.query.IRCQuerySection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppServices
import unnamed.ComparableObject
import unnamed.FileDirectory
import unnamed.FileEntry2

class RCSectionAdapter(
    context: Context,
    private val _section: IRCQuerySection
) : ArrayLoaderAdapter<IRCQueryBook, View>(context) {
    override fun createItemView(): View {
        return LayoutInflater.from(_context).inflate(R.layout.rc_subsetting, null)
    }

    override fun bindItemView(view: View, item: IRCQueryBook) {
        // Cover image stored under the book's product id
        val bookFile = (AppServices.getSettings() as FileDirectory).getFile(String.format("%s.jpg", item.GetProductId())) as FileEntry2?
        val icon = view.findViewById<View>(R.id.icon) as ImageView
        // The toolbar height is used as both width and height for the decoded cover.
        val maxHeight = _context.getResources().getDimensionPixelSize(R.dimen.toolbar_height)
        // When a cover file exists, Coil loads it asynchronously and shows the missing-cover
        // placeholder until it finishes.
        if (bookFile != null) {
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            val file = bookFile.file
            val imageLoader: ImageLoader = Coil.imageLoader(icon.getContext())
            val request: ImageRequest.Builder = ImageRequest.Builder(icon.getContext())
                .data(file)
                .target(icon)
            request.placeholder(R.drawable.generic_missing_book_cover)
            request.size(maxHeight, maxHeight)
            // Coil ties requests to their target view, so binding this ImageView again replaces
            // any load still running for an earlier item.
            imageLoader.enqueue(request.build())
        } else {
            // A request with no data replaces any pending load on this view and shows the placeholder.
            Coil.imageLoader(icon.getContext()).enqueue(ImageRequest.Builder(icon.getContext()).data(null).target(icon)
                .placeholder(R.drawable.generic_missing_book_cover).fallback(R.drawable.generic_missing_book_cover).build())
            // Setting the drawable directly shows the missing-cover image right away instead of
            // waiting for the queued request.
            icon.setImageResource(R.drawable.generic_missing_book_cover)
        }
        val label = view.findViewById<View>(R.id.firstLine) as TextView
        label.setText(item.GetTitle())
        val `check` = view.findViewById<View>(R.id.checkBox) as Switch
        // The old listener is removed first, so setting the state for this item does not fire a
        // listener from an earlier binding and save a wrong value.
        `check`.setOnCheckedChangeListener(null)
        `check`.setChecked(item.IsEnabled())
        // The save and the notification run on the thread that delivers the check change, not on
        // the IO dispatcher used for reordering.
        `check`.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            val config: RCBookConfig = ComparableObject.asType(item, RCBookConfig::class.java)
                ?: return@OnCheckedChangeListener
            // If the item is not an RCBookConfig, the switch still flips but nothing is saved or
            // announced.
            config.SetEnabled(isChecked)
            config.Save()
            otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
        })
    }

    override fun loadAsync(): Iterable<IRCQueryBook> {
        return _section.GetBooks() as Iterable<IRCQueryBook>
    }

    override fun onMoveComplete() {
        // Persist the new book order in the background and announce the change
        GlobalScope.launch(Dispatchers.IO) {
            // Same indexing as the section list: indexes start at 0 in _items order, and
            // non-RCBookConfig items use no index.
            var i = 0L
            for (o in _items) {
                val config: RCBookConfig? = ComparableObject.asType(o, RCBookConfig::class.java)
                if (config == null) continue
                config.SetSortIndex(i++)
                config.Save()
            }
            // The event is posted once after all books are saved, even if no item was an
            // RCBookConfig.
            otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
        }
    }
}
