/*
 * Draws a horizontal, lazily composed row of plan buttons, one per BasePlan, with the selected
 * plan highlighted. StudyPlanLazyRow hands the list to LazyRow, and each item compares its
 * basePlanId with selectedPlan's to choose a filled button that ignores clicks or an outlined
 * button that reports clicks through the callback. No selection state is kept here, so the caller
 * must pass a new selectedPlan after the callback for the highlight to move. Both button labels
 * join the plan price with its localized duration title.
 */
package quabevio.melvovio.fragments.subscriptions.views.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Renders one plan, styled by whether it matches the current selection.
 */
@Composable
private fun StudyPlanItem(
    plan: BasePlan,
    onSelected: (BasePlan) -> Unit,
    selectedPlan: BasePlan,
) {
    // Plans match by basePlanId only, so plans sharing an id are all drawn as selected.
    if (plan.basePlanId == selectedPlan.basePlanId) {
        // The selected plan is drawn filled and ignores clicks
        Button(
            onClick = { },
            modifier = Modifier.padding(horizontal = 2.dp),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp
            ),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults
                .buttonColors(
                    backgroundColor = Color(0xFF284C5E)
                )
        ) {
            Text(
                text = "${plan.price} ${stringResource(plan.duration.titleRes)}",
                color = Color.White,
                fontSize = 15.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                letterSpacing = 0.sp
            )
        }
    } else {
        // Only unselected plans call onSelected, so a plan is never reported twice in a row.
        OutlinedButton(
            onClick = { onSelected(plan) },
            modifier = Modifier.padding(horizontal = 2.dp),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp
            ),
            shape = RoundedCornerShape(4.dp),
            border = BorderStroke(1.dp, Color(0xFF284C5E)),
            colors = ButtonDefaults
                .outlinedButtonColors(
                    backgroundColor = Color.White
                )
        ) {
            Text(
                text = "${plan.price} ${stringResource(plan.duration.titleRes)}",
                color = Color(0xFF284C5E),
                fontSize = 15.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                letterSpacing = 0.sp
            )
        }
    }
}

@Composable
fun StudyPlanLazyRow(
    basePlans: List<BasePlan>,
    onStudyPlanSelected: (BasePlan) -> Unit,
    selectedPlan: BasePlan,
) {
    LazyRow {
        // No key is given, so items are tracked by index, and reordering basePlans recomposes them
        // by position.
        items(basePlans) { plan -> StudyPlanItem(plan, onStudyPlanSelected, selectedPlan) }
    }
}
