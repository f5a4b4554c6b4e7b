package quabevio.melvovio.fragments.accountStatus

import android.content.Context
import android.content.Intent

/**
 * One-liner entry point for launching the AccountStatusActivity.
 */
object AccountStatusLauncher {
    /**
     * A plain Intent with no extra flags, so a non-activity context may need
     * FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
     */
    fun launchAccountStatus(context: Context) {
        val intent = Intent(context, AccountStatusActivity::class.java)
        context.startActivity(intent)
    }
}
