/*
 * Starts HelpActivity from the given context and passes the starting route as an intent extra
 * under a fixed key.
 */
package quabevio.melvovio.fragments.help

import android.content.Context
import android.content.Intent

object HelpLauncher {
    fun launchHelpActivity(startingRoute: String, context: Context) {
        val intent = Intent(context, HelpActivity::class.java)
        intent.putExtra("help_starting_route", startingRoute)
        context.startActivity(intent)
    }
}
