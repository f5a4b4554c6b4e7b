/*
 * Shows a dialog with "continue" and "done" labels and reports the choice to the caller's
 * Callback. showDialog inflates the layout, builds the AlertDialog, then attaches click listeners
 * that capture that dialog. Each handler notifies the callback first and then dismisses the
 * dialog. "Continue" also passes along the plan's next reading day.
 */
package quabevio.melvovio.fragments.nrp

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import quabevio.melvovio.R
import unnamed.ReadingPlanRecord
import unnamed.StateMarker

class ContinueListeningDialog {

    companion object {

        /**
         * The next day is computed at click time, not when the dialog opens. The callback runs
         * before dismiss, so it still sees the dialog as showing.
         */
        fun onContinueClick(plan : ReadingPlanRecord, callback : Callback, dialog : AlertDialog, view : View)  {
            val nextReadingDay = plan.findNextReadingDay()
            callback.onContinueClicked(nextReadingDay!!)
            dialog.dismiss()
        }

        fun onDoneClick(callback : Callback, dialog : AlertDialog, view : View)  {
            callback.onDoneClicked()
            dialog.dismiss()
        }

        fun showDialog(context: Context, plan : ReadingPlanRecord, callback: Callback) {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.continue_listening_dialog, null)

            val continueLabel = view.findViewById<TextView>(R.id.continue_reading)
            val doneLabel = view.findViewById<TextView>(R.id.done)

            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

            // Listeners are attached only after create(), because each lambda needs the built
            // dialog in order to dismiss it.
            continueLabel.setOnClickListener { v : View -> onContinueClick(plan, callback, dialog, v) }
            doneLabel.setOnClickListener { v : View -> onDoneClick(callback, dialog, v) }
            dialog.show()
        }
    }

    interface Callback {
        fun onContinueClicked(nextDay: StateMarker)
        fun onDoneClicked()
    }
}
