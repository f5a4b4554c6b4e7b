/*
 * Declares the callbacks a playback screen implements so a controller can push the plan title,
 * reading progress, completion state and continue prompts into it.
 */
package quabevio.melvovio.fragments.audio

import unnamed.ReadingPlanRecord
import unnamed.StateMarker

interface IAudioDailyReadingFragment {
  fun updatePlanTitleAndReading(title: String, reading: String)

  fun showReadingComplete(plan: ReadingPlanRecord, day: StateMarker)

  fun updateProgress(percent: Float)

  fun showReadingPlanComplete()

  fun updateContinuingTo(readingName: String)

  fun showContinuingToast()

  fun hideReadingComplete()
}
