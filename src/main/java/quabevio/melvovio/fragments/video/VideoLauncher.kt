package quabevio.melvovio.fragments.video

import android.content.Context
import android.content.Intent

/**
 * Launches video playback in a fullscreen activity.
 */
object VideoLauncher {

    /**
     * Launches the video activity, starting at the given navigation destination.
     *
     * @param startDestination The navigation route to open
     * @param context The context to launch from
     */
    fun launchVideoFullscreen(startDestination: String, context: Context) {
        // VideoActivity reads this "startDestination" extra, so the key must match there.
        val intent = Intent(context, VideoActivity::class.java).apply {
            putExtra("startDestination", startDestination)
        }
        // A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not added here.
        context.startActivity(intent)
    }
}
