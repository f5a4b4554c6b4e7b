/*
 * Declares the navigation actions a playback screen offers: leaving, pushing another fragment with
 * animations, and launching a following plan.
 */
package quabevio.melvovio.fragments.audio

import android.os.Bundle
import quabevio.melvovio.fragments.OTFragment

interface IPlaybackFragment {
  fun onRibbonClicked()

  fun pop()

  fun pushFragment(fragment: OTFragment, args: Bundle, enterAnimResId: Int, exitAnimResId: Int)

  fun launchNextPlan(planId: Long, productId: Long)
}
