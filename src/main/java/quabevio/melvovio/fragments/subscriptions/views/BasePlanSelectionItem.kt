/*
 * Holds the plan list, selection callback, current selection, colors and under-button text once,
 * then draws one base plan row per index by passing them all to BasePlanItem, so every row shares
 * the same settings and only the plan differs.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import quabevio.melvovio.fragments.subscriptions.data.BasePlan

private class BasePlanSelectionItem(
	private val items: List<BasePlan>,
	private val onStudyPlanSelected: (BasePlan) -> Unit,
	private val selectedPlan: BasePlan,
	private val buttonTextColor: Color,
	private val selectedTextColor: Color,
	private val buttonBgColor: Color,
	private val buttonSelectedBgColor: Color,
	private val buttonBorderColor: Color,
	private val annualUnderButtonText: String,
	private val labelColor: Color,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		// The index must lie within items, or the lookup throws.
		val item = items[index]
		BasePlanItem(
			plan = item,
			onSelected = onStudyPlanSelected,
			selectedPlan = selectedPlan,
			buttonTextColor = buttonTextColor,
			selectedTextColor = selectedTextColor,
			buttonBgColor = buttonBgColor,
			buttonSelectedBgColor = buttonSelectedBgColor,
			buttonBorderColor = buttonBorderColor,
			annualUnderButtonText = annualUnderButtonText,
			labelColor = labelColor
		)
	}
}
