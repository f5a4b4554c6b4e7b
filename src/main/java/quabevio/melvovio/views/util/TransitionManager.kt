package quabevio.melvovio.views.util

import androidx.navigation.NavOptions

import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

object TransitionManager {

    /**
     * Creates the standard NavOptions for the app, applying horizontal (sliding)
     * animations for phones and a "no animation" for tablets.
     */
    fun createNavOptions(): NavOptions {
        // Tablets get default options with no transition animation.
        return if (UIUtils.isTablet()) {
            // Only enter and pop-exit are set, so exit and pop-enter stay at defaults.
            NavOptions.Builder().build()
        } else {
            // This is your standard handheld configuration.
            NavOptions.Builder()
                .setEnterAnim(R.anim.slide_left_into_focus)
                .setPopExitAnim(R.anim.slide_right_out_of_focus)
                .build()
        }
    }
}
