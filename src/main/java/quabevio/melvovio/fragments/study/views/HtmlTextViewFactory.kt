/*
 * Function object that creates a plain MaterialTextView for the given Context each time it is
 * called.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import com.google.android.material.textview.MaterialTextView

private object HtmlTextViewFactory : (Context) -> MaterialTextView {
    override fun invoke(context: Context): MaterialTextView {
        return MaterialTextView(context)
    }
}
