package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.themes.QuabeVioTheme

// Purchase button for a single offer: its colours, its one or two text
// lines and the click that starts the purchase of the selected plan.
@Composable
private fun PurchaseButtonOneOfferInside(
    firstLine: String,
    selectedPlan: BasePlan,
    onPurchaseClick: (BasePlan) -> Unit,
    buttonSelectedBgColor: Color,
    buttonSelectedTextColor: Color,
    secondLine: String?
) {
    val shape = RoundedCornerShape(4.dp)
    // Only the background is overridden here. The text colour is passed to each line directly
    // rather than through the button's content colour.
    val colors = ButtonDefaults.buttonColors(
        containerColor = buttonSelectedBgColor
    )
    // Every elevation state is zero, so the button stays flat and does not lift or cast a shadow
    // when pressed or disabled.
    val elevation = ButtonDefaults.elevatedButtonElevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        disabledElevation = 0.dp
    )

    // A minimum height of 60dp, not a fixed one, lets the button grow when a second line is shown.
    // The padding comes after fillMaxWidth, so it leaves a 24dp margin on each side of the full
    // width.
    Button(
        onClick = { onPurchaseClick(selectedPlan) },
        modifier = Modifier
            .heightIn(min = 60.dp)
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        shape = shape,
        colors = colors,
        elevation = elevation
    ) {
        // Start alignment has no visible effect because both lines fill the width and centre their
        // own text.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AutoSizeFontSizeToFitWidth(
                text = firstLine,
                maxFontSize = 18.sp,
                color = buttonSelectedTextColor,
                font = QuabeVioTheme.typography.sourceSansPro,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )

            // A null second line is left out entirely, leaving only the first line, which can be
            // up to 18sp; the second line is capped at 16sp.
            if (secondLine != null) {
                AutoSizeFontSizeToFitWidth(
                    text = secondLine,
                    maxFontSize = 16.sp,
                    color = buttonSelectedTextColor,
                    font = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
