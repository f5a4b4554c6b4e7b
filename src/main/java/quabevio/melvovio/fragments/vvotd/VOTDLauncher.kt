package quabevio.melvovio.fragments.vvotd

import android.content.Context
import android.content.Intent

object VOTDLauncher {
    
    /**
     * Launch VOTD Activity with specified starting route
     * @param context Source context
     * @param startingRoute The route to navigate to in the VOTD Activity
     */
    fun launchVOTDActivity(context: Context, startingRoute: String) {
        // The extra key must match the one VOTDActivity reads; a mismatch silently drops the
        // starting route.
        val intent = Intent(context, VOTDActivity::class.java).apply {
            putExtra("votd_starting_route", startingRoute)
        }
        context.startActivity(intent)
    }
}
