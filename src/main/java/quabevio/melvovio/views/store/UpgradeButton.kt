/*
 * Shows an upgrade prompt for a set of volumes that is only partly owned. It draws a fixed-size
 * upgrade button next to an "owned of total" text line, and below them a note that upgrade pricing
 * is not available in the app. The composable draws nothing unless the counts show partial
 * ownership. The view class keeps both counts as Compose int states, so setting either property
 * recomposes Content with the new numbers.
 */
package quabevio.melvovio.views.store

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.addSpacer

/**
 * Worked cases for the check below: 2 owned of 5 shows the prompt, 5 of 5 shows nothing, and 0 of
 * 5 shows nothing.
 */
@Composable
fun UpgradeButton(ownedVolumes:Int, totalVolumes:Int, modifier: Modifier = Modifier) {

    // Only shown when some, but not all, of the volumes are owned
    if (ownedVolumes != totalVolumes && ownedVolumes > 0 && totalVolumes > 0) {

        // The theme object is captured once, so every colour and the font family below come from
        // the same source.
        val theme = QuabeVioTheme
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The button has a fixed 32 by 110 dp size, so only the count text beside it
                // adapts to the space left.
                OTButton(
                    buttonText = stringResource(id = R.string.upgrade),
                    onClick = { },
                    modifier = Modifier
                        .height(32.dp)
                        .width(110.dp),
                    buttonBgColor = theme.colors.otAccentColor66,
                    textColor = theme.colors.otBlackOrWhiteB3,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
                addSpacer(3f, Modifier)
                // The owned and total counts fill the format string in that order as text, so 2
                // and 5 fill its first and second slots; fillMaxWidth lets this text take whatever
                // width remains after the button and spacer.
                AutoSizeFontSizeToFitWidth(
                    text = String.format(
                        stringResource(id = R.string.store_number_of_volumes_owned),
                        ownedVolumes.toString(),
                        totalVolumes.toString()
                    ),
                    fontSize = 13.sp,
                    color = theme.colors.otBlackOrWhite8A,
                    fontFamily = theme.typography.sourceSansPro,
                    modifier = Modifier.fillMaxWidth().align(Alignment.CenterVertically)
                )
            }
            // Placed in the Column outside the Row, so the note sits below the button and count
            // line instead of beside them.
            Text(
                text = stringResource(id = R.string.store_upgrade_pricing_not_available_in_app),
                color = theme.colors.otBlackOrWhiteB3,
                fontSize = 13.sp,
                fontFamily = theme.typography.sourceSansPro,
            )
        }
    }
}

/**
 * The view form of UpgradeButton for layouts: shows the button for the owned and total volume
 * counts the fragment sets.
 */
class UpgradeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {
    /**
     * Both counts start at 0, which fails the greater-than-zero check, so the view stays empty
     * until the fragment sets real counts.
     */
    var ownedVolumes by mutableIntStateOf(0)
    var totalVolumes by mutableIntStateOf(0)

    @Composable
    override fun Content() {
        // Passes the current state values, so a change to either property recomposes this call
        // with the new counts.
        QuabeVioTheme {
            UpgradeButton(ownedVolumes, totalVolumes)
        }
    }
}
