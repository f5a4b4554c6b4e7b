/*
 * Renders the subscription purchase button and picks its layout from the offers the selected plan
 * carries. PurchaseButton reads the trial, intro-price, price and duration fields of a nullable
 * BasePlan, builds an optional billing line, and passes it with the click callback and colours to
 * one of the private button layouts. Each of the layouts defined here sends the current plan back
 * through onPurchaseClick when tapped. Private helpers draw a credits disclaimer and a row of
 * footer links, and the preview functions at the end render the one-offer layout with fixed
 * captions and test plans.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Entry point for the paywall button: derives every caption from selectedPlan once per
 * composition, then the when block picks exactly one layout; buttonBgColor and buttonTextColor
 * only reach the two-offer branch.
 */
@Composable
internal fun PurchaseButton(
    selectedPlan: BasePlan?,
    onPurchaseClick: (BasePlan?) -> Unit,
    buttonSelectedBgColor: Color,
    buttonBgColor: Color,
    buttonSelectedTextColor: Color,
    buttonTextColor: Color
) {
    // A null plan makes this false, so every offer branch below runs only with a non-null
    // selectedPlan.
    val hasTrialOffer = selectedPlan?.canShowOffer ?: false
    val trialInfo = selectedPlan?.trialPeriod
    val introPriceInfo = selectedPlan?.introPriceOffer
    val basePrice = selectedPlan?.price
    val duration = getReoccurringAdverb(selectedPlan?.duration)

    // Stays null unless there is a price, it is not "Unknown Price" in any letter case, and a
    // duration word exists; for example, duration "Monthly" and price "$7.49" give "Billed Monthly
    // at $7.49".
    val priceBreakdown : String? = if (basePrice != null && !basePrice.equals(
            "Unknown Price",
            ignoreCase = true
        ) && duration != null) {
        "Billed $duration at $basePrice"
    } else {
        null
    }

    when {
        // Branch order matters: the case with both offers must come first, or a plan with both
        // would fall into the trial-only branch and lose its intro price.
        hasTrialOffer && trialInfo != null && introPriceInfo != null -> {
            PurchaseButtonTwoOffers(
                trialInfo,
                introPriceInfo,
                selectedPlan,
                onPurchaseClick,
                buttonSelectedBgColor,
                buttonBgColor,
                buttonSelectedTextColor,
                buttonTextColor,
                priceBreakdown
            )
        }

        // The trial text is wrapped into the caption, so a trialPeriod of "7-day" reads "Redeem my
        // 7-day Free Trial".
        hasTrialOffer && trialInfo != null -> {
            PurchaseButtonOneOfferInside(
                "Redeem my $trialInfo Free Trial",
                selectedPlan,
                onPurchaseClick,
                buttonSelectedBgColor,
                buttonSelectedTextColor,
                priceBreakdown
            )
        }

        // Unlike the trial branch, the intro offer text is shown as the headline unchanged.
        hasTrialOffer && introPriceInfo != null -> {
            PurchaseButtonOneOfferInside(
                introPriceInfo,
                selectedPlan,
                onPurchaseClick,
                buttonSelectedBgColor,
                buttonSelectedTextColor,
                priceBreakdown
            )
        }

        else -> {
            // Reached for a null plan, or whenever canShowOffer is false, even if trial or intro
            // data is present.
            PurchaseButtonNoOffers(
                "Start my Subscription",
                priceBreakdown,
                selectedPlan,
                onPurchaseClick,
                buttonSelectedBgColor,
                buttonSelectedTextColor
            )
        }
    }
}

/**
 * Flat button with a fixed headline and an optional second line; the click hands back the plan,
 * which may be null here.
 */
@Composable
private fun PurchaseButtonNoOffers(
    firstLine: String,
    secondLine: String?,
    selectedPlan: BasePlan?,
    onPurchaseClick: (BasePlan?) -> Unit,
    buttonSelectedBgColor: Color,
    buttonSelectedTextColor: Color
) {
    // Elevation is zero in the default, pressed and disabled states, so the button stays flat; the
    // 24dp horizontal padding comes after fillMaxWidth and so leaves a margin on each side of the
    // filled background.
    Button(
        onClick = {
            onPurchaseClick(
                selectedPlan
            )
        },
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = buttonSelectedBgColor
        ),
        elevation = ButtonDefaults.elevatedButtonElevation(0.dp, 0.dp, disabledElevation = 0.dp),
        contentPadding = PaddingValues(
            vertical = 0.dp
        ),
        modifier = Modifier
            .heightIn(min = 70.dp)
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
    ) {
        // Vertical spacing comes from this 10dp padding, since the button's own content padding is
        // zero vertically.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(vertical = 10.dp)
        ) {
            AutoSizeFontSizeToFitWidth(
                text = firstLine,
                fontSize = 18.sp,
                color = buttonSelectedTextColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            // With no billing line, only the headline is drawn and the 70dp minimum height keeps
            // the button size.
            if (secondLine != null) {
                AutoSizeFontSizeToFitWidth(
                    text = secondLine,
                    fontSize = 16.sp,
                    color = buttonSelectedTextColor,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Layout for a single offer: headline, divider, an optional regular-price notice and an optional
 * billing line. PurchaseButton can pass its (BasePlan?) -> Unit callback here because a function
 * that accepts a nullable plan also accepts a non-null one.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun PurchaseButtonOneOfferInside(
    firstLine: String,
    selectedPlan: BasePlan?,
    onPurchaseClick: (BasePlan) -> Unit,
    buttonSelectedBgColor: Color,
    buttonSelectedTextColor: Color,
    thirdLine: String? = null
) {
    Button(
        onClick = {
            onPurchaseClick(
                selectedPlan!!
            )
        },
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = buttonSelectedBgColor
        ),
        elevation = ButtonDefaults.elevatedButtonElevation(0.dp),
        contentPadding = PaddingValues(
            horizontal = 0.dp, vertical = 24.dp
        ),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 70.dp)
            .padding(horizontal = 24.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(vertical = 10.dp)
        ) {
            AutoSizeFontSizeToFitWidth(
                text = firstLine,
                fontSize = 18.sp,
                color = buttonSelectedTextColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            // The divider always separates the headline from the details, even when neither detail
            // row follows.
            OTHorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = buttonSelectedTextColor
            )

            // The == true check also smart-casts selectedPlan to non-null, which the price access
            // below relies on.
            if (selectedPlan?.canShowRegularPrice == true) {
                AutoSizeFontSizeToFitWidth(
                    text = buildAnnotatedString {
                        append("After the trial expires, you'll be billed at ")
                        withStyle(
                            SpanStyle(fontWeight = FontWeight.SemiBold),
                        ) {
                            append(selectedPlan.price)
                        }
                    },
                    fontSize = 16.sp,
                    color = buttonSelectedTextColor,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }

            // Skipped when the caller gives no billing line; the previous row only depends on
            // canShowRegularPrice.
            thirdLine?.let {
                AutoSizeFontSizeToFitWidth(
                    text = it,
                    fontSize = 16.sp,
                    color = buttonSelectedTextColor,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Full-width, start-aligned footnote; the span takes its colour and font size from the arguments,
 * and styCred is also applied to the whole Text.
 */
@Composable
private fun SubscriptionCreditsDisclaimer(styCred: TextStyle, textColor: Color) {
    val disclaimerText = buildAnnotatedString {
        withStyle(
            style = SpanStyle(color = textColor, fontSize = styCred.fontSize),
        ) {
            append("*Immediately upon the start of our offering, you will automatically receive credits to unlock resources again.")
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = disclaimerText,
            style = styCred,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * Three link labels share the row through equal weights, each taking a third of the width.
 */
@Composable
private fun FooterLinks(styLink: TextStyle, linkColor: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Alignments go Start, Center, End across the three cells, so the labels sit against the
        // left edge, the middle and the right edge.
        Text(
            text = "Restore Purchases",
            style = styLink,
            modifier = Modifier
                .weight(1f)
                .clickable { /* TODO: Handle Restore Purchases click */ },
            textAlign = TextAlign.Start,
            color = linkColor
        )
        Text(
            text = "Have a Credit Code?",
            style = styLink,
            modifier = Modifier
                .weight(1f)
                .clickable { /* TODO: Handle Have a Credit Code? click */ },
            textAlign = TextAlign.Center,
            color = linkColor
        )
        Text(
            text = "Terms of Use",
            style = styLink,
            modifier = Modifier
                .weight(1f)
                .clickable { /* TODO: Handle Terms of Use click */ },
            textAlign = TextAlign.End,
            color = linkColor
        )
    }
}

/**
 * Omits thirdLine, so it falls back to null and this preview shows no billing row.
 */
@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideMonthlyNoOffers() {
    PurchaseButtonOneOfferInside(
        "Start my Billed Monthly at $7.49",
        CreateTestBasePackage(),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White
    )

}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInside() {
    PurchaseButtonOneOfferInside(
        "Redeem my 7-day Free Trial",
        CreateTestBasePackage(),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideMonthlyWithOffer() {
    PurchaseButtonOneOfferInside(
        "$2.00 for the first 3 months",
        CreateTestBasePackage(),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideAnnualNoOffers() {
    // The annual previews build the plan with SubscriptionDuration.OneYear instead of the default
    // test package, while keeping the monthly billing caption.
    PurchaseButtonOneOfferInside(
        "Redeem my Yearly for $125.40",
        PackageOfTypeAndDuration(
            "020",
            SubscriptionDuration.OneYear
        ),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideAnnualWithOffer() {
    PurchaseButtonOneOfferInside(
        "$100.00 for the first year",
        PackageOfTypeAndDuration(
            "020",
            SubscriptionDuration.OneYear
        ),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideMonthlyWithMonthsRestricted() {
    PurchaseButtonOneOfferInside(
        "$2.00 for 3 months",
        CreateTestBasePackage(),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

@Composable
@Preview
@OptIn(ExperimentalLayoutApi::class)
fun PurchaseButtonOneOfferInsideMonthlyWithMonthRestricted() {
    PurchaseButtonOneOfferInside(
        "$2.00 for 1 month",
        CreateTestBasePackage(),
        onPurchaseClick = {},
        buttonSelectedBgColor = Color.Black,
        buttonSelectedTextColor = Color.White,
        "Billed Monthly at $7.49"
    )
}

/**
 * Preview showing the caption "Monthly" through EBRText in black.
 */
@Composable
@Preview
fun getReoccuringButtonCaption() {
    EBRText("Monthly", color = Color.Black)
}
