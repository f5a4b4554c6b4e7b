/*
 * Builds each command row in code, with no layout file: a horizontal LinearLayout holding a
 * weighted title and an info button. Rows are bound by position to the Command enum's values, and
 * both kinds of tap go back through the Callback, so the adapter keeps no state beyond the fixed
 * command array.
 */
package quabevio.melvovio.fragments.search.adapters

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.fragments.search.data.Command

/**
 * The search commands, one a row: a tap adds the command to the query, the info button shows
 * what it does.
 */
class CommandAdapter(private val mCallback: Callback) : RecyclerView.Adapter<CommandAdapter.ViewHolder>() {

    interface Callback {
        fun showInfo(command: Command)

        fun addCommand(command: Command)
    }

    /**
     * Read once from the enum, so row order and count follow the declaration order of Command;
     * both getItemCount and onBindViewHolder index this array.
     */
    private val mCommands = Command.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 16 dp is converted to pixels for the screen density, and the vertical padding is half of
        // it; at density 2.625 that gives 42 px on the sides and 21 px at top and bottom.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        row.setPadding(padding, padding / 2, padding, padding / 2)
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Width 0 with weight 1 lets the title take all the width the info button leaves.
        row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val info = ImageButton(context)
        info.setImageResource(android.R.drawable.ic_dialog_info)
        info.setBackgroundColor(Color.TRANSPARENT)
        row.addView(info)
        return ViewHolder(row, title, info)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val command = mCommands[position]
        holder.title.text = command.command
        // Listeners are set on every bind, replacing those of the holder's previous command, so a
        // recycled row never reports a stale command.
        holder.itemView.setOnClickListener { mCallback.addCommand(command) }
        holder.info.setOnClickListener { mCallback.showInfo(command) }
    }

    override fun getItemCount(): Int = mCommands.size

    class ViewHolder(view: LinearLayout, val title: TextView, val info: ImageButton) : RecyclerView.ViewHolder(view)
}
