/*
 * Shows a heading and a horizontal row of subscription plan buttons, and highlights the plan whose
 * basePlanId matches the selected plan. BasePlanSelection draws the heading and a LazyRow, and
 * passes each plan and the same colors to BasePlanItem. A click on an unselected plan only reports
 * that plan through the callback. The caller owns the selection, so the highlight moves only when
 * the caller recomposes with a new selectedPlan. An annual caption appears under one-year plans
 * when one is supplied.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun BasePlanItem(
    plan: BasePlan,
    onSelected: (BasePlan) -> Unit,
    selectedPlan: BasePlan,
    buttonTextColor: Color,
    selectedTextColor: Color,
    buttonBgColor: Color,
    buttonSelectedBgColor: Color,
    buttonBorderColor: Color,
    annualUnderButtonText: String?,
    labelColor: Color,
) {
    // The label puts the duration title above the price, for example the title, a line break, then
    // the price string. Both button styles use this same text.
    val text = "${stringResource(plan.duration.titleRes)}\n${plan.price}"
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Plans are compared by basePlanId, not by object equality. A different BasePlan instance
        // with the same id still shows as selected, and plans that share an id would all be
        // highlighted.
        if (plan.basePlanId == selectedPlan.basePlanId) {
            // The selected plan gets a filled button whose click does nothing, so tapping it again
            // never calls onSelected.
            Button(
                onClick = { /* No action when already selected */ },
                modifier = Modifier.padding(horizontal = 2.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonSelectedBgColor),
                elevation = ButtonDefaults.elevatedButtonElevation(0.dp, 0.dp, disabledElevation = 0.dp)
            ) {
                Text(
                    text = text,
                    color = selectedTextColor,
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // Unselected plans get an outlined button with a 1dp border. Its click hands this plan
            // to onSelected, but the styling changes only after the caller passes it back as
            // selectedPlan.
            OutlinedButton(
                onClick = { onSelected.invoke(plan) },
                modifier = Modifier.padding(horizontal = 2.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = buttonBgColor),
                elevation = ButtonDefaults.elevatedButtonElevation(0.dp, 0.dp, disabledElevation = 0.dp),
                border = BorderStroke(1.dp, buttonBorderColor),
            ) {
                Text(
                    text = text,
                    color = buttonTextColor,
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The caption shows only under OneYear plans, and only when the text is non-null. Every
        // one-year plan in the row gets the same caption.
        if (plan.duration == SubscriptionDuration.OneYear && annualUnderButtonText != null) {
            Text(
                text = annualUnderButtonText,
                color = labelColor,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}

/**
 * Because this is an extension on ColumnScope, it can only be called inside a Column. The heading
 * text is a fixed string, not a resource.
 */
@Composable
fun ColumnScope.BasePlanSelection(
    basePlans: List<BasePlan>,
    onStudyPlanSelected: (BasePlan) -> Unit,
    selectedPlan: BasePlan,
    labelColor: Color,
    buttonTextColor: Color,
    selectedTextColor: Color,
    buttonBgColor: Color,
    buttonSelectedBgColor: Color,
    buttonBorderColor: Color,
    annualUnderButtonText: String?,
) {
    // Heading
    Text(
        text = "Choose your plan:",
        color = labelColor,
        fontSize = 18.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
    )

    // The row fills the width minus 24dp on each side. Center arrangement centers the buttons when
    // they fit, and the row scrolls when they don't.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        // Emits one BasePlanItem per plan in list order. An empty list leaves only the heading.
        items(basePlans) { basePlan ->
            BasePlanItem(
                plan = basePlan,
                onSelected = onStudyPlanSelected,
                selectedPlan = selectedPlan,
                buttonTextColor = buttonTextColor,
                selectedTextColor = selectedTextColor,
                buttonBgColor = buttonBgColor,
                buttonSelectedBgColor = buttonSelectedBgColor,
                buttonBorderColor = buttonBorderColor,
                annualUnderButtonText = annualUnderButtonText,
                labelColor = labelColor,
            )
        }
    }
}
