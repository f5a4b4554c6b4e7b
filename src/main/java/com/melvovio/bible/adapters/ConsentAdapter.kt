/*
 * Lists one row per consent category followed by a single footer row in a RecyclerView. The
 * constructor fills the item list once; each item's type drives both the layout chosen in
 * onCreateViewHolder and the branch taken in onBindViewHolder. Category rows hand their section
 * and the shared SetCanUse callback to a ConsentView. The footer row shows the consent text with
 * the privacy-policy name made into a clickable span.
 */
package com.melvovio.bible.adapters

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.util.ConsentLinkMovementMethod
import quabevio.melvovio.util.PrivacySpan
import quabevio.melvovio.views.settings.ConsentView

import unnamed.ContentSection
import unnamed.IndexedSequence

const val TYPE_CATEGORY: Int = 1
const val TYPE_FOOTER: Int = 2

class ConsentAdapter(val callback: SetCanUse, categories: IndexedSequence)
    : RecyclerView.Adapter<ConsentAdapter.ViewHolder>() {

    /**
     * Holds the categories in iteration order with the footer always last, so the footer position
     * equals the category count.
     */
    private val list: MutableList<Item> = mutableListOf()

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        // Either view is null when the inflated layout lacks that id, and binding then skips it
        // through the safe calls.
        val consentView: ConsentView? = itemView.findViewById(R.id.consent_view)
        val footerText: TextView? = itemView.findViewById(R.id.text_view)
    }

    class Item(val type: Int, val category: ContentSection?)

    init {
        (categories as Iterable<ContentSection>).forEach {
            list.add(Item(TYPE_CATEGORY, it))
        }
        list.add(Item(TYPE_FOOTER, null))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_CATEGORY -> {
                // Only the footer item has a null category, and it never reaches this branch.
                holder.consentView?.setup(list[position].category!!, callback)
            }
            TYPE_FOOTER -> {
                setFooterText(holder.footerText)
            }
        }
        holder.setIsRecyclable(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than TYPE_CATEGORY gets the footer layout.
        val view: View = if (viewType == TYPE_CATEGORY) {
            LayoutInflater.from(parent.context).inflate(R.layout.consent_view, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.consent_view_footer, parent, false)
        }

        return ViewHolder(view)
    }

    private fun setFooterText(textView: TextView?) {
        val context = textView?.context

        val privacy = context?.getString(com.melvovio.core.R.string.privacy_policy)
        var footer = context?.getString(com.melvovio.core.R.string.app_consent_privacy_policy)

        // Locate the privacy policy name inside the footer text to turn it into a link
        val start = footer?.toLowerCase()
            ?.indexOf(privacy?.toLowerCase() ?: "")
            ?: 0
        val end = start + (privacy?.length ?: 0)

        // A missing name makes indexOf return -1, which leaves the footer as plain text; for
        // example, with footer "Read our Privacy Policy" and name "Privacy Policy", start is 9 and
        // end is 23.
        if (start < 0 || end < 0) {
            textView?.text = footer
            return
        }

        val ss = SpannableString.valueOf(footer)
        ss.setSpan(PrivacySpan(context), start, end, 0)

        textView?.text = ss
        textView?.movementMethod = ConsentLinkMovementMethod()
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = list[position].type
}
