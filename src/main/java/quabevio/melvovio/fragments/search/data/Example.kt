/*
 * Command item whose example is a string pair built from a context.
 */
package quabevio.melvovio.fragments.search.data

import android.content.Context

interface Example : CommandItem {
    fun getExample(context: Context): Pair<String, String>
}
