/*
 * Opens MessageActivity and passes the route it should start on under the extra key
 * "message_starting_route".
 */
package quabevio.melvovio.messaging

import android.content.Context
import android.content.Intent

object MessageLauncher {
  fun launchMessageActivity(context: Context, startingRoute: String) {
    val intent = Intent(context, MessageActivity::class.java)
    intent.putExtra("message_starting_route", startingRoute)
    context.startActivity(intent)
  }
}
