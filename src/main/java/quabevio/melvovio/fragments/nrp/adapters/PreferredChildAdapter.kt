/*
 * Renders PreferredBible entries as rows, each with a title, a headphones icon and a checkmark,
 * and gives the selected row's title the theme accent colour. Selection lives on the
 * PreferredBible objects in isSelected, not in the adapter. Other code holding the same objects
 * can therefore change what a row shows on its next bind. A tap hands this adapter and the item to
 * Callback, so the receiver can tell which list was touched. selected() and swapList both end in
 * notifyDataSetChanged so the flags are redrawn.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.PreferredBible
import core.otBook.library.otLibrary
import unnamed.LibraryProduct

class PreferredChildAdapter(val callback: Callback) :
    RecyclerView.Adapter<PreferredChildAdapter.ViewHolder>() {
    private var mDataSet: List<PreferredBible> = ArrayList<PreferredBible>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val audioIcon: ImageView = view.findViewById(R.id.headphones)
        val textView: TextView = view.findViewById(R.id.text_view)
        val checkMark: ImageView = view.findViewById(R.id.checkmark)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater =
            LayoutInflater.from(parent.context)
        val view: View =
            layoutInflater.inflate(R.layout.preferred_bible_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips binding a position past the end of the current list, for example position 3 when
        // the list has 3 items; the holder then keeps whatever it last showed.
        if (position >= mDataSet.size) return

        val preferredBible: PreferredBible = mDataSet[position]
        holder.textView.text = preferredBible.title
        holder.itemView.setOnClickListener { view -> onItemClick(preferredBible, view) }
        handleTextColor(preferredBible, holder)
        handleAudioIcon(preferredBible, holder)
        handleCheckMark(preferredBible, holder)
    }

    private fun handleAudioIcon(preferredBible: PreferredBible, holder: ViewHolder) {
        // A null result means the icon depends only on whether the item is an AudioStoreLink.
        val libDoc: LibraryProduct? =
            otLibrary.getInstance().getDocument(preferredBible.productId)
        // && binds tighter than ||, so this reads as: the item is an AudioStoreLink, or a library
        // document was found and its documentType is 2.
        val isAudioBible =
            preferredBible is AudioStoreLink || libDoc != null && libDoc.documentType == 2
        val visibility = if (isAudioBible) {
            View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space reserved in the layout, while the checkmark below
            // uses GONE and gives its space up.
            View.INVISIBLE
        }
        holder.audioIcon.visibility = visibility
    }

    private fun handleCheckMark(preferredBible: PreferredBible, holder: ViewHolder) {
        if (preferredBible.isSelected) {
            holder.checkMark.visibility = View.VISIBLE
        } else {
            holder.checkMark.visibility = View.GONE
        }
    }

    private fun handleTextColor(
        preferredBible: PreferredBible, holder: ViewHolder
    ) {
        // Reset to white on every bind because holders are recycled; otherwise a row that was once
        // selected would keep the accent colour.
        @ColorInt var textColor = Color.WHITE
        if (preferredBible.isSelected) {
            val value = TypedValue()
            // With resolveRefs set to true, value.data holds the final resolved value, which is
            // used directly as the colour int.
            holder.itemView.context.theme.resolveAttribute(R.attr.otAccentColor, value, true)
            textColor = value.data
        }
        holder.textView.setTextColor(textColor)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun onItemClick(preferredBible: PreferredBible, view: View) {
        callback.onItemClicked(this, preferredBible)
    }

    /**
     * Clears every other item's flag, and also the given item's flag when it is an AudioStoreLink,
     * but never sets a flag itself. With [A, B, audio C], calling selected(B) clears A and C and
     * leaves B as it was.
     */
    fun selected(preferredBible: PreferredBible) {
        for (translation: PreferredBible in mDataSet) {
            // Uses equals through !=, so an object equal to preferredBible is treated as the same
            // item and keeps its flag.
            if (translation != preferredBible || translation is AudioStoreLink) {
                translation.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    fun swapList(newList: List<PreferredBible>) {
        mDataSet = newList
        notifyDataSetChanged()
    }

    interface Callback {
        fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible)
    }


}
