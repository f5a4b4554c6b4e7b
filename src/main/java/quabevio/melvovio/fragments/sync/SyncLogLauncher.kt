/*
 * Opens SyncLogActivity by starting an explicit intent from the caller's context.
 */
package quabevio.melvovio.fragments.sync

import android.content.Context
import android.content.Intent

object SyncLogLauncher {
    fun launchSyncLogActivity(context: Context) {
        val intent = Intent(context, SyncLogActivity::class.java)
        context.startActivity(intent)
    }
}
