/*
 * Starts SearchBookContentActivity from the given context and passes the start destination as the
 * "startDestination" string extra.
 */
package quabevio.melvovio.fragments.search

import android.content.Context
import android.content.Intent

class SearchBookContentLauncher {
    fun launchSearchBookContentFullscreen(
        startDestination: String,
        context: Context,
    ) {
        val intent = Intent(context, SearchBookContentActivity::class.java)
        intent.putExtra("startDestination", startDestination)
        context.startActivity(intent)
    }
}
