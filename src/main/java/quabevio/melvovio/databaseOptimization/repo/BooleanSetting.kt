/*
 * Bundles a Context-based getter and setter for one boolean value, so callers read and write it
 * through one object.
 */
package quabevio.melvovio.databaseOptimization.repo

import android.content.Context

internal data class BooleanSetting(val getBoolean: (Context) -> Boolean, val setBoolean: (Context, Boolean) -> Unit)
