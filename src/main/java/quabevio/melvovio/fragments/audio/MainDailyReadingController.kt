/*
 * Shows reading-plan audio feedback on the main screen. register subscribes the controller to the
 * plan event bus, and each handler re-posts its work to the main thread. That work shows snackbars
 * or a continue dialog, anchored on the stored root view and context. unregister clears the view
 * and context, so work still queued after it finds them null and shows nothing. The not-downloaded
 * error is the exception, since it looks up the main activity on its own. Choosing to continue
 * after a finished day launches the audio player for that plan.
 */
package quabevio.melvovio.fragments.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent
import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.nrp.ContinueListeningDialog
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.DailyReadingAssignment
import unnamed.OtString
import unnamed.ReadingPlanRecord
import unnamed.SharedMarker
import unnamed.StateMarker

/**
 * Both fields are nullable vars so that register can replace them and unregister can drop them,
 * which keeps a finished screen from being held.
 */
internal class MainDailyReadingController(private var rootView: View?, private var context: Context?) {
  /**
   * Bound to the main looper, so every posted runnable runs on the UI thread, whatever thread the
   * bus delivers the event on.
   */
  private val handler: Handler = Handler(Looper.getMainLooper())

  @Subscribe
  fun onEvent(event: StartingAudioReadingPlanDayEvent) {
    handler.post(Runnable { handleStartingDay() })
  }

  @Subscribe
  fun onEvent(event: StartingAudioReadingPlanAssignmentEvent) {
    // The plan and assignment are read inside the runnable, so they come from the event that was
    // captured when it was posted.
    handler.post(Runnable { val plan = event.plan
      val assignment = event.assignment
      showContinuingToSnackbar(plan, assignment) })
  }

  @Subscribe
  fun onEvent(event: FinishedAudioReadingPlanAssignmentEvent) {
    handler.post(Runnable { handleFinishedAssignment() })
  }

  @Subscribe
  fun onEvent(event: FinishedAudioReadingPlanDayEvent) {
    handler.post(Runnable {
      run {
        // A day-finished event without a plan shows nothing.
        if (event.plan != null) {

          // A completed plan gets only a snackbar. Otherwise the user is offered to continue with
          // the plan.
          if (event.plan.isCompleted) {
            showPlanCompleteDialog()
          } else {
            var plan: ReadingPlanRecord = event.plan
            showNextReadingDialog(plan)
          }
        }
      }
    })
  }

  @Subscribe
  fun onEvent(event: ReadingPlanAudioNotDownloaded) {
    handler.post(Runnable { showNotDownloadedError(event) })
  }

  companion object {
  /** The main screen shows nothing when a day starts (the playback screen does). */
  @JvmStatic
  fun handleStartingDay() {}

  /** The main screen shows nothing when an assignment finishes (the playback screen does). */
  @JvmStatic
  fun handleFinishedAssignment() {}

  /**
   * Runs as a static helper, so it does not depend on the controller's stored view or context and
   * works after unregister.
   */
  @JvmStatic
  fun showNotDownloadedError(event: ReadingPlanAudioNotDownloaded) {
      run {
        // Removes this exact sticky instance so the same failure is not shown again to a later
        // subscriber.
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(event)

        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val errorMessage: String?
        if (QuabeVioApplication.getInstance().wifiConnected()) {
          errorMessage = activity.getString(R.string.audio_playback_error_unknown)
        } else {
          errorMessage = activity.getString(R.string.audio_playback_error_internet)
        }

        val okString = activity.getString(R.string.ok)
        // The snackbar is anchored on the main activity's drawer layout, not on this controller's
        // root view.
        val rootView = activity.findViewById<View>(R.id.drawer_layout)
        ReadingPlanSnackBar.show(rootView, errorMessage!!, okString)
      }
  }
  }

  private fun showContinuingToSnackbar(plan: ReadingPlanRecord, assignment: SharedMarker) {
    // Phones get an extra line with the progress through the day's readings, and other devices get
    // only the reference.
    if (UIUtils.isPhone()) {
      showContinuingToSnackbarPhone(plan, assignment)
    } else {
      showContinuingToSnackbarTablet(assignment)
    }
  }

  private fun showContinuingToSnackbarTablet(assignment: SharedMarker) {
    // The cast requires every assignment event on this bus to carry a DailyReadingAssignment. Any
    // other type throws here.
    val referenceText = (assignment as DailyReadingAssignment).getReferenceText(false)
    if (context != null && rootView != null) {
      val continuingTo = String.format("%s: %s", context?.getString(R.string.dr_continuing_to), referenceText)
      val okString = context?.getString(R.string.settings_continue) ?: "Continue"
      ReadingPlanSnackBar.show(rootView!!, continuingTo, okString)
    }
  }

  private fun showContinuingToSnackbarPhone(plan: ReadingPlanRecord, assignment: SharedMarker) {
    val dailyReadingAssignment = assignment as DailyReadingAssignment
    // The total is the number of assignments in the template day. For example, assignment order 2
    // in a day with 3 assignments passes "2" and "3" to the progress format.
    val totalReadings = (dailyReadingAssignment.getTemplateDay().getAssignments()).items.size
    val assignmentOrder = dailyReadingAssignment.getAssignmentOrder()
    // Falls back to a built-in format when the view or its context is missing.
    val progressFormat : String = rootView?.context?.getString(R.string.dr_x_of_x_done) ?: "%1\$i of %2\$i Done"
    val progress = OtString.formatNamed(progressFormat, assignmentOrder.toString(), totalReadings.toString())
    val referenceText = dailyReadingAssignment.getReferenceText(false)
    if (context != null && rootView != null) {
      val continuingTo = String.format("%s: %s\n%s",
          context!!.getString(R.string.dr_continuing_to),
          referenceText,
          progress
        )
      val okString = context?.getString(R.string.settings_continue) ?: "Continue"
      ReadingPlanSnackBar.show(rootView!!, continuingTo, okString)
    }
  }

  private fun showNextReadingDialog(plan: ReadingPlanRecord) {
    if (context != null) {
      // "Done" closes without action. "Continue" hands the plan on to startNextReading.
      ContinueListeningDialog.showDialog(context!!, plan, object : ContinueListeningDialog.Callback {
        override fun onDoneClicked() {}

        override fun onContinueClicked(nextDay: StateMarker) {
          startNextReading(plan, nextDay)
        }
      })
    }
  }

  private fun showPlanCompleteDialog() {
    if (rootView != null && context != null) {
      val message = context!!.getString(R.string.dr_reading_plan_is_complete)
      val okString = context?.getString(R.string.ok) ?: "OK"
      ReadingPlanSnackBar.show(rootView!!, message, okString)
    }
  }

  private fun startNextReading(plan: ReadingPlanRecord, day: StateMarker) {
    val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

    // The product to play comes from the plan's preferred_product_id column.
    val productId = plan.getInt64AtColumnNamed("preferred_product_id")
    AudioPlayerFragment.Companion.launchPlan(activity, plan.GetObjectId(), productId)
  }

  /**
   * Sets the view and context before registering, so handlers never see the values from an earlier
   * registration.
   */
  fun register(rootView: View?, context: Context?) {
    this.rootView = rootView
    this.context = context
    EventBusAudioReadingPlans.getDefault().register(this)
  }

  fun unregister() {
    // Unregisters first. Runnables already posted still run, but they see null fields and skip
    // their UI.
    EventBusAudioReadingPlans.getDefault().unregister(this)
    rootView = null
    context = null
  }
}
