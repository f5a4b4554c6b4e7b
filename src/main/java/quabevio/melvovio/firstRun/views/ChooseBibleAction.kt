package quabevio.melvovio.firstRun.views

import android.content.Context
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

/** On a direct login, finishes the Bible selection, choosing the ESV if nothing was picked. */
internal class ChooseBibleAction(
  private val directLogin: Boolean,
  private val bibleChooserViewModel: IBibleChooserViewModel,
  private val localContext: Context
) {
  /**
   * Does nothing unless the login was direct.
   */
  operator fun invoke() {
    if (directLogin) {
      // An empty product list gets the ESV selected, so finishing never runs with nothing picked.
      if (FirstRunUtil.products.isEmpty()) {
        bibleChooserViewModel.selectEsv()
      }

      // TODO any analytics here?
      bibleChooserViewModel.finishBibleSelection(localContext)
      // Runs after finishBibleSelection, so the check sees the final selection.
      bibleChooserViewModel.checkChosenProducts(localContext)
    }

  }
}
