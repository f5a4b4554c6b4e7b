/*
 * Drives a playback screen from reading-plan audio events. Each bus handler posts to the main
 * thread, updates the screen through IAudioDailyReadingFragment, and removes its sticky event so
 * it is not handled twice. The events are not subscribed as sticky, so register replays sticky
 * events posted before it ran. Starting, continuing and error events are consumed on replay, while
 * progress and assignment-info events are only read and stay on the bus. unregister clears the
 * context and root view, after which dialogs and snackbars are skipped and text falls back to
 * built-in strings.
 */
package quabevio.melvovio.fragments.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanAssignmentInfoEvent
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanProgress
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent
import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog
import org.greenrobot.eventbus.Subscribe
import unnamed.DailyReadingAssignment
import unnamed.OtString
import unnamed.ReadingPlanDayRecord
import unnamed.TemplateDay

/**
 * The fragment is held for the controller's lifetime. Only the context and root view are dropped
 * on unregister.
 */
internal class PlaybackDailyReadingController(private var context: Context?, private var rootView: View?, private val fragment: IAudioDailyReadingFragment) {
  private val handler: Handler = Handler(Looper.getMainLooper())

  @Subscribe
  fun onEvent(event: StartingAudioReadingPlanDayEvent) {
    handler.post(Runnable {
      run {
        // Removing the sticky event stops the next register from replaying this day start.
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(StartingAudioReadingPlanDayEvent::class.java)

        val planName = event.plan.getStringAtColumnNamed("name").value
        // The template day is looked up by the plan's id. A missing match throws through the
        // non-null assertion.
        val readingName = this.getReadingName((event.day as TemplateDay).findTemplateDay(event.plan.GetObjectId())!!)

        fragment.updatePlanTitleAndReading(planName!!, readingName)
        // A new day hides any completion panel left from the previous day.
        fragment.hideReadingComplete()
      }
    })
  }

  @Subscribe
  fun onEvent(event: StartingAudioReadingPlanAssignmentEvent) {
    handler.post(Runnable {
      run {
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(StartingAudioReadingPlanAssignmentEvent::class.java)

        val readingTitle = (event.assignment as DailyReadingAssignment).getReferenceText(false)
        fragment.updateContinuingTo(readingTitle!!)
        fragment.showContinuingToast()
      }
    })
  }

  @Subscribe
  fun onEvent(event: FinishedAudioReadingPlanAssignmentEvent) {
    handler.post(Runnable { handleFinishedAssignment() })
  }

  companion object {
    @JvmStatic
    fun handleFinishedAssignment() {
      run {
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(FinishedAudioReadingPlanAssignmentEvent::class.java)
      }
    }
  }

  @Subscribe
  fun onEvent(event: FinishedAudioReadingPlanDayEvent) {
    handler.post(Runnable {
      run {
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(FinishedAudioReadingPlanDayEvent::class.java)
        if (event.plan != null) {
          // A finished plan gets both the completion dialog and the completion state on the
          // screen. Otherwise the screen is given the next reading day, if one exists.
          if (event.plan.isCompleted) {
            this@PlaybackDailyReadingController.showPlanCompleteDialog(event.plan.GetObjectId())
            fragment.showReadingPlanComplete()
          } else {
            val nextDay = event.plan.findNextReadingDay()
            if (nextDay != null) {
              fragment.showReadingComplete(event.plan, nextDay)
            }
          }
        }
      }
    })
  }

  @Subscribe
  fun onEvent(event: AudioReadingPlanProgress) {
    handler.post(Runnable {
      run {
        // Converts a 0–100 percentage to a fraction. For example, 45 becomes 0.45f.
        fragment.updateProgress(event.progressPercent / 100.0f)
      }
    })
  }

  @Subscribe
  fun onEvent(event: ReadingPlanAudioNotDownloaded) {
    handler.post(Runnable { showNotDownloadedError() })
  }

  /**
   * Can be called directly, not only from the handler, in which case it runs on the caller's
   * thread.
   */
  fun showNotDownloadedError() {
      run {
        EventBusAudioReadingPlans.getDefault().removeStickyEvent(ReadingPlanAudioNotDownloaded::class.java)
        val errorMessage: String
        // The message depends on Wi-Fi state. When the context is gone, built-in English text is
        // used, and the snackbar appears only while a root view is held.
        if (QuabeVioApplication.getInstance().wifiConnected()) {
          errorMessage = context?.getString(R.string.audio_playback_error_unknown) ?:
              "There was a problem with playback. Please try again later."
        } else {
          errorMessage = context?.getString(R.string.audio_playback_error_internet) ?:
              "There was a problem with playback. Please check your internet connection."
        }
        val okString = context?.getString(R.string.ok) ?: "OK"
        if (rootView != null) {
          ReadingPlanSnackBar.show(rootView!!, errorMessage, okString)
        }
      }
  }

  @Subscribe
  fun onEvent(event: AudioReadingPlanAssignmentInfoEvent) {
    handler.post(Runnable {
      run {
        val planName = event.plan.getStringAtColumnNamed("name").value
        val readingTitle = (event.assignment as DailyReadingAssignment).getReferenceText(false)

        fragment.updatePlanTitleAndReading(planName!!, readingTitle!!)
      }
    })
  }

  /**
   * Builds the label from the template day's number. For example, day 3 gives "Reading 3" when
   * there is no context.
   */
  private fun getReadingName(day: ReadingPlanDayRecord): String {
    val readingNumber = (day.getTemplateDay() as TemplateDay).getDayNumber()
    // The field is copied to a local so the null check holds for the rest of the method.
    val context = context

    if (context != null) {
      val localizedString = context.getString(R.string.reading_number)
      return OtString.formatNamed((localizedString ?: "Reading %1\$d"), readingNumber).value!!
    }
    return "Reading " + readingNumber
  }

  private fun showPlanCompleteDialog(planId: Long) {
    // The completion dialog needs both references, so it is skipped after unregister.
    if (rootView == null || context == null) return

    ReadingPlanCompleteDialog.launch(context!!, planId, true)
  }

  /**
   * Each replayed event goes through its onEvent, which only posts. The screen updates on a later
   * main-loop turn, not within register.
   */
  fun register() {
    EventBusAudioReadingPlans.getDefault().register(this)
    // Handle events that were posted before this controller registered
    val startingEvent = EventBusAudioReadingPlans.getDefault().removeStickyEvent(StartingAudioReadingPlanDayEvent::class.java)
    if (startingEvent != null) {
      this.onEvent(startingEvent)
    }
    val continuingEvent = EventBusAudioReadingPlans.getDefault().removeStickyEvent(StartingAudioReadingPlanAssignmentEvent::class.java)
    if (continuingEvent != null) {
      this.onEvent(continuingEvent)
    }

    val errorEvent = EventBusAudioReadingPlans.getDefault().removeStickyEvent(ReadingPlanAudioNotDownloaded::class.java)
    if (errorEvent != null) {
      this.onEvent(errorEvent)
    }

    // Progress and assignment info are read without removal, so every later registration can
    // restore the current state.
    val progressEvent = EventBusAudioReadingPlans.getDefault().getStickyEvent(AudioReadingPlanProgress::class.java)
    if (progressEvent != null) {
      this.onEvent(progressEvent)
    }
    val planNameEvent = EventBusAudioReadingPlans.getDefault().getStickyEvent(AudioReadingPlanAssignmentInfoEvent::class.java)
    if (planNameEvent != null) {
      this.onEvent(planNameEvent)
    }
  }

  fun unregister() {
    EventBusAudioReadingPlans.getDefault().unregister(this)
    context = null
    rootView = null
  }
}
