package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

/** Navigates back to the previous screen. */
private class PopBackStackAction(
  private val navHostController: NavHostController
): () -> Unit {
  override fun invoke() {
    // The return value is ignored, so an empty back stack does nothing here.
    navHostController.popBackStack()
  }
}
