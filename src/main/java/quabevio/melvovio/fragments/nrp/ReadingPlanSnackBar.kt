/*
 * Shows a long-duration snackbar whose message is drawn in white and whose action text uses the
 * app's action colour. The action only dismisses the snackbar.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import quabevio.melvovio.R
import com.google.android.material.snackbar.Snackbar

/**
 * Convenience class for reuse of our custom snackbars
 */
class ReadingPlanSnackBar {

    companion object {

        // Sets the text color to white
        private fun getColoredText(text: String): Spannable {
            val builder = SpannableStringBuilder()
            builder.append(text)
            // The span covers the whole message, from 0 to its length.
            builder.setSpan(ForegroundColorSpan(Color.WHITE), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }

        fun show(root: View, text: String, buttonText: String) {
            val snackbar = Snackbar.make(root, getColoredText(text), Snackbar.LENGTH_LONG)
            // The colour is resolved against the root view's theme.
            snackbar.setActionTextColor(root.context.resources.getColor(R.color.action_text, root.context.theme))
            snackbar.setAction(buttonText) { snackbar.dismiss() }
            snackbar.show()
        }
    }
}
