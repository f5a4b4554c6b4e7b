/*
 * Draws a purchase button with a "Free Trial" badge sitting over its top edge. A Box stacks a
 * full-width Button and a small Surface badge. The badge is centred at the top and shifted up by
 * 14dp, the same amount as the Box's top padding, so it sits across the button's upper border. The
 * button shows the reduced-price text and an optional second line. A click passes selectedPlan
 * unchanged to onPurchaseClick.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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

/**
 * The "selected" colours paint the button body and its text, while buttonBgColor and
 * buttonTextColor paint only the badge, so the badge stands out against the button.
 */
@Composable
internal fun PurchaseButtonTwoOffers(
  trialOffer: String,
  reducedPriceOffer: String,
  selectedPlan: BasePlan,
  onPurchaseClick: (BasePlan) -> Unit,
  buttonSelectedBgColor: Color,
  buttonBgColor: Color,
  buttonSelectedTextColor: Color,
  buttonTextColor: Color,
  secondLine: String?
) {

  // The container for the outer button and badge.
  Box(
    modifier = Modifier
      // Leaves room above the button for the badge that is offset upwards.
      .padding(top = 14.dp),
    contentAlignment = Alignment.TopStart
  ) {

    // The outer button.
    Button(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 24.dp),
      shape = RoundedCornerShape(4.dp),
      colors = ButtonDefaults.buttonColors(containerColor = buttonSelectedBgColor),
      elevation = ButtonDefaults.elevatedButtonElevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        disabledElevation = 0.dp
      ),
      onClick = {
        onPurchaseClick(selectedPlan)
      }
    ) {
      Column(
        modifier = Modifier.padding(vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // reducedPriceOffer is a non-null String, so let only scopes it as it and this line is
        // always drawn.
        reducedPriceOffer.let {

          // Starts at 18sp and is remembered, so a size written back through setTextSize survives
          // recomposition instead of resetting to 18sp.
          val (textSize, setTextSize) = remember { mutableStateOf(18.sp) }

          AutoSizeFontSizeToFitWidth(
            text = it,
            fontSize = textSize,
            color = buttonSelectedTextColor,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            captureResizedFontSize = setTextSize
          )
        }

        // A null secondLine skips this block, leaving the Column with just the price line.
        if (secondLine != null) {

          // Second Line
          secondLine.let {
            // Uses a fixed 16sp with no captured setter, so no size is remembered for this line
            // between recompositions.
            AutoSizeFontSizeToFitWidth(
              text = it,
              fontSize = 16.sp,
              color = buttonSelectedTextColor,
              fontFamily = QuabeVioTheme.typography.sourceSansPro,
              modifier = Modifier.fillMaxWidth(),
              fontWeight = FontWeight.W600,
              textAlign = TextAlign.Center
            )
          }
        }
      }
    }
    // Declared after the Button, so it is drawn on top of it; the border uses the fill colour, so
    // it shows no separate outline.
    Surface(
      shape = RoundedCornerShape(3.dp),
      modifier = Modifier
        .align(Alignment.TopCenter)
        .absoluteOffset(y = (-14).dp),
      border = BorderStroke(1.dp, buttonBgColor),
      color = buttonBgColor,
    ) {
      // A trialOffer of "7-day" gives "7-day Free Trial".
      Text(
        text = "$trialOffer Free Trial",
        modifier = Modifier
          .padding(
            horizontal = 10.dp,
            vertical = 3.dp,
          ),
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        fontWeight = FontWeight.W600,
        color = buttonTextColor,
        fontSize = 15.sp,
      )
    }
  }
}
