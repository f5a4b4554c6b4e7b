/*
 * Lists a command's help items, each as a vertical column with a bold 16 sp heading over a 14 sp
 * body. The items come from the command's items list. On bind, each item, either a Description or
 * an Example, is asked for its heading-and-body pair, and that pair fills the two text views.
 * Views are built in code, with one view type for every row.
 */
package quabevio.melvovio.fragments.search.adapters

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.Description
import quabevio.melvovio.fragments.search.data.Example

/**
 * What a search command does: its description, then its examples, each a heading (the command,
 * or the example query) over its text.
 */
class CommandInfoAdapter(command: Command) : RecyclerView.Adapter<CommandInfoAdapter.ViewHolder>() {

    /**
     * Read once at construction, so the adapter shows a fixed list that getItemCount and
     * onBindViewHolder index by position.
     */
    private val mItems = command.items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        column.setPadding(padding, padding / 2, padding, padding / 2)
        val heading = TextView(context)
        // Passing the view's current typeface keeps its family and only adds bold.
        heading.setTypeface(heading.typeface, Typeface.BOLD)
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val body = TextView(context)
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        column.addView(heading)
        column.addView(body)
        return ViewHolder(column, heading, body)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        // Used as an expression with no else, this when compiles only because Description and
        // Example cover every item type; each branch returns a pair, destructured here into
        // heading and body.
        val (heading, body) = when (val item = mItems[position]) {
            is Description -> item.getDescription(context)
            is Example -> item.getExample(context)
        }
        holder.heading.text = heading
        holder.body.text = body
    }

    override fun getItemCount(): Int = mItems.size

    class ViewHolder(view: LinearLayout, val heading: TextView, val body: TextView) : RecyclerView.ViewHolder(view)
}
