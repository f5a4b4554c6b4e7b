/*
 * Composable label for one sort option. It shows the pair's String text.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

class LibrarySortOptionLabel (
    private val pair: Pair<Int, String>,
    private val curSort: String
): @Composable () -> Unit {
    @Composable
    override fun invoke(){
        // Highlighting compares curSort with the pair's label text, not its Int key. curSort must
        // therefore hold the displayed label for the current option to light up.
        Text(
            text = pair.second,
            color = if(curSort == pair.second)
                QuabeVioTheme.colors.otWhiteOrBlack
            else
                QuabeVioTheme.colors.otBlackOrWhiteDE,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
