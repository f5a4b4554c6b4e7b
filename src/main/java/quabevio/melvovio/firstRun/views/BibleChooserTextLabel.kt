/*
 * Returns row-scoped composable content showing the bible chooser's label text at 18sp in the
 * theme's sourceSansPro family.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import androidx.compose.ui.res.stringResource

        internal fun BibleChooserTextLabel(bibleChooserState: State<IBibleChooserViewModel.BibleChooserState>): @Composable RowScope.() -> Unit =
            {
        val textResId = if (!bibleChooserState.value.atLeastOneItemSelected) {
            R.string.skip
        } else {
            R.string.first_run_continue
        }

        Text(
            text = stringResource(textResId),
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
            }
