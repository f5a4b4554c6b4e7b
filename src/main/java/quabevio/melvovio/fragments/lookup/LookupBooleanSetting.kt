/*
 * Pairs a read lambda and a write lambda for one boolean setting.
 */
package quabevio.melvovio.fragments.lookup

import android.content.Context

data class LookupBooleanSetting(
    val getBoolean: (context: Context) -> Boolean,
    val setBoolean: (context: Context, to: Boolean) -> Unit
)
