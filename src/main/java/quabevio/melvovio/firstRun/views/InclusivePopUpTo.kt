/*
 * Makes popUpTo also remove its target entry, not only those above it.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.PopUpToBuilder

internal val inclusivePopUpTo: PopUpToBuilder.() -> Unit get() = {
    inclusive = true
}
