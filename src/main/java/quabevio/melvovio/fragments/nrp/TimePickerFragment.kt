/*
 * Shows the platform time picker for one reminder and reports the chosen time on the reading-plan
 * event bus. newInstance stores an arguments bundle, and onCreateDialog reads Hour, Minute and
 * ReminderId from it. onCreateDialog then logs an expand event and builds the dialog, using the
 * 24-hour format when the device is set to it. onTimeSet posts a TimePickedEvent carrying the
 * reminder id, and onDestroy logs the matching collapse event.
 */
package quabevio.melvovio.fragments.nrp

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent

@StabilityInferred(parameters = 0)
class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    private var reminderId: Long = 0
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Initial time comes from the fragment arguments
        val hour = requireArguments().getInt("Hour", 0)
        val minute = requireArguments().getInt("Minute", 0)
        // Stored here because onTimeSet needs it later; a missing ReminderId reads as 0.
        reminderId = requireArguments().getLong("ReminderId")
        AnalyticsDelegate.logEvent("daily_reading_reminders", "expand_time_picker")

        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(
            activity, this, hour, minute,
            DateFormat.is24HourFormat(activity)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        AnalyticsDelegate.logEvent("daily_reading_reminders", "collapse_time_picker")
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Listeners on EventBusRP match the event to a reminder by reminderId, not by this
        // fragment.
        EventBusRP.getDefault().post(TimePickedEvent(hourOfDay, minute, reminderId))
    }

    companion object {
        fun newInstance(args: Bundle): TimePickerFragment {
            val fragment = TimePickerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
