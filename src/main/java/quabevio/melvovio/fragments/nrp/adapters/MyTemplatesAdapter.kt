/*
 * Shows a list of CurrentTemplate entries as rows, each with an image loaded asynchronously
 * through Coil, a title and a formatted day count, and passes row taps to the Callback. The whole
 * list is replaced through swapList, which rebinds every row. Every row reports the same view
 * type, mType. Binding expects each item's template to be a ReadingTemplate, because both the
 * title and the day count come from that cast.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.CurrentTemplate
import coil.Coil
import coil.request.ImageRequest
import java.util.Locale
import unnamed.ReaderCallbacks
import unnamed.ReadingTemplate

class MyTemplatesAdapter(private val mCallback: Callback) : RecyclerView.Adapter<MyTemplatesAdapter.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until swapList supplies data; swapList keeps the
     * caller's list by reference rather than copying it.
     */
    private var mDataSet: List<CurrentTemplate> = ArrayList<CurrentTemplate>()
    /**
     * Returned for every position by getItemViewType, and nothing here changes it, so all rows
     * share one view type and one holder pool.
     */
    private var mType = 0

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)
        val titleView: TextView = view.findViewById(R.id.title)
        val subTitle: TextView = view.findViewById(R.id.subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_reading_plan_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val template: CurrentTemplate = mDataSet[position]
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val imageView: ImageView = holder.imageView
        // The load runs asynchronously and writes into imageView when it finishes; the request is
        // rebuilt on every bind, so each recycled holder asks again for the current
        // template.imageUrl.
        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).data(template.imageUrl).target(imageView).build()
        )
        holder.titleView.text = (template.template as ReadingTemplate).title
        formatDaysCompleted(holder, template)
        holder.itemView.setOnClickListener { view -> onTemplateClick(template, view) }
    }

    private fun formatDaysCompleted(holder: ViewHolder, item: CurrentTemplate) {
        val context: Context = holder.itemView.context
        // The resource string is a format pattern with daysCount as its single argument; with a
        // pattern of "%d days" and a count of 30 the subtitle reads "30 days", and the default
        // locale controls how the digits are written.
        val format: String = context.getString(R.string.number_days)
        val locale: Locale = Locale.getDefault()
        val daysCount = (item.template as ReadingTemplate).getTemplateCount()
        val text: String = String.format(locale, format, daysCount)
        holder.subTitle.text = text
    }

    /**
     * The view argument is ignored, and the callback receives the wrapped template rather than the
     * CurrentTemplate around it.
     */
    fun onTemplateClick(template: CurrentTemplate, view: View) {
        mCallback.templateClicked(template.template)
    }


    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return mType
    }

    /**
     * Replaces the list instead of diffing it, so every visible row rebinds and its image is
     * requested again.
     */
    fun swapList(list: List<CurrentTemplate>) {
        mDataSet = list
        notifyDataSetChanged()
    }

    interface Callback {
        fun templateClicked(template: ReaderCallbacks)
    }

}
