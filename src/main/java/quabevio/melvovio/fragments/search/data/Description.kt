/*
 * Command item whose description is a string pair built from a context.
 */
package quabevio.melvovio.fragments.search.data

import android.content.Context

interface Description : CommandItem {
    fun getDescription(context: Context): Pair<String, String>
}
