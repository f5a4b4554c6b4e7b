/*
 * Draws the top bar of the book-set upgrade popup inside BasicTopBarWithShadow, with a one-line
 * title on the left and a tappable skip label on the right. Its only behaviour is forwarding taps
 * on the skip text to the onSkip callback given at construction.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.themes.QuabeVioTheme

@Suppress("FunctionName")
class BookSetsUpgradeTopBar(
    private val onSkip: () -> Unit
) {

    @Composable
    operator fun invoke() = BasicTopBarWithShadow {
        // SpaceBetween pushes the title to the start and the skip label to the end, and the
        // padding is uneven: 20 dp on the left and 16 dp on the right.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .absolutePadding(left = 20.dp, right = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight(1f, fill = false), the title can shrink when space runs short instead of
            // pushing the skip label off the bar, and with maxLines 1 a long title ends in an
            // ellipsis.
            Text(
                text = stringResource(id = R.string.commentaries_update),
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.W600,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false)
            )
            // The skip label has no weight, so the Row measures it at its natural width first and
            // the title gets what is left.
            Text(
                text = stringResource(id = R.string.skip),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier.clickable { onSkip() },
            )
        }
    }

}
