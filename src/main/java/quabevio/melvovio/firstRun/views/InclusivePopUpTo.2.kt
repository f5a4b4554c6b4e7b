package quabevio.melvovio.firstRun.views

import androidx.navigation.PopUpToBuilder

/**
 * Pops the target destination too, not just the entries above it.
 */
private object InclusivePopUpTo: (PopUpToBuilder) -> Unit {
  override fun invoke(builder: PopUpToBuilder) { builder.inclusive = true }
}
