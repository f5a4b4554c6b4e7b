/*
 * Renders one overflow menu row: an optional 24dp icon, a fixed 20dp gap, then a single-line
 * title. The title stays invisible until its layout fits. Each layout that overflows the width
 * adds 15 to the shared dropdownMenuWidth state, which LibraryOverflowMenuDispose later resets to
 * 200f. Once a layout fits, readyToDraw turns true and the text is painted.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

class LibraryOverflowMenuItemContent(private val menuItem: LibraryOverflowItem, private val dropdownMenuWidth: MutableFloatState) {

    @Composable
    operator fun invoke() {
        // Per-row flag kept across recompositions. It starts false, so the title is not painted
        // until a layout fits without width overflow.
        val readyToDraw = remember { mutableStateOf(false) }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // A value of -1 means no drawable resource. A resource id wins over imgVector, and
            // with neither set no icon is drawn, though the spacer still is.
            if(menuItem.icon != -1) {
                Icon(
                    painter = painterResource(id = menuItem.icon),
                    contentDescription = menuItem.title,
                    modifier = Modifier
                        .size(24.dp).alpha(0.7f),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                )
            } else if(menuItem.imgVector != null) {
                Icon(
                    imageVector = menuItem.imgVector!!,
                    contentDescription = menuItem.title,
                    modifier = Modifier
                        .size(24.dp).alpha(0.7f),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                )
            }
            Spacer(Modifier.width(20.dp))
            // softWrap false and maxLines 1 keep the title on one line, so a narrow menu shows up
            // as didOverflowWidth instead of wrapping. For example, starting from 200f, three
            // overflowing layouts give 245f.
            Text(
                text = menuItem.title,
                modifier = Modifier.drawWithContent {
                    // Skipping drawContent keeps the text unpainted while the width is still
                    // growing.
                    if (readyToDraw.value) {
                        drawContent()
                    }
                },
                color = QuabeVioTheme.colors.otBlackOrWhiteDE,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                softWrap = false,
                maxLines = 1,
                onTextLayout = {
                    if (it.didOverflowWidth) {
                        // if you need more space revise these lines
                        dropdownMenuWidth.floatValue = dropdownMenuWidth.floatValue + 15

                    } else {
                        // This is the only place the flag is set, and it is never set back to
                        // false.
                        readyToDraw.value = true
                    }
                }
            )
        }
    }
}
