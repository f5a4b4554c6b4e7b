/*
 * Shows one titled, horizontally scrolling row of reading templates. It is built in code through
 * init rather than from its constructors. init inflates the row layout and feeds the root's
 * elements to a ReadingTemplatesAdapter in a horizontal RecyclerView. It then shows the root's
 * title and forwards "view all" taps to the callback with that root and title.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.fragments.nrp.adapters.ReadingTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.ElementRoot

@StabilityInferred(parameters = 1)
class ReadingTemplatesView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun init(
        callback: ReadingTemplatesCallback,
        layoutType: ReadingTemplatesAdapter.Type,
        elementRoot: ElementRoot
    ) {
        // Inflated with attachToRoot false so this parent's layout params apply; the view is
        // attached explicitly at the end.
        val view = LayoutInflater.from(context).inflate(
            quabevio.melvovio.R.layout.fragment_reading_templates,
            this,
            false
        )
        val recyclerView: RecyclerView =
            view.findViewById(quabevio.melvovio.R.id.recycler_view)
        val text: TextView = view.findViewById(quabevio.melvovio.R.id.text_view)
        val viewall: TextView = view.findViewById(quabevio.melvovio.R.id.view_all)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapter = ReadingTemplatesAdapter(callback, layoutType)
        // The adapter is filled before it is attached to the RecyclerView, so the first layout
        // already has the elements.
        adapter.swapArray(elementRoot.elements)
        recyclerView.adapter = adapter
        text.text = elementRoot.title
        viewall.setOnClickListener { v: View? ->
            callback.viewAllClicked(
                elementRoot,
                elementRoot.title
            )
        }
        // addView appends, so each call to init adds another full row to this FrameLayout.
        addView(view)
    }
}
