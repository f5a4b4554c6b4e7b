/*
 * Shows a screen where the user picks filter items, grouped under headers that expand and
 * collapse, and returns the choice to the picker state model. SubscriptionVolumeFilterScreen
 * copies the model's chosen items into a local snapshot list. Each FilterItem switch adds its item
 * to that list or removes it, and each FilterHeader counts how many of its group's items are in
 * the list. Apply reports a copy of the list and leaves the screen. Clear empties the list and
 * reports it at once, without leaving. Cancel and the system back gesture leave without reporting
 * switch changes.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TopBarShadow
import quabevio.melvovio.fragments.library.data.SVFilterItem
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SubscriptionVolumeFilterScreen(
	pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
	navController: NavHostController
) {

	// Back only pops the stack, so switch changes made since the last Apply or Clear are not
	// reported to the model.
	BackHandler {
		navController.popBackStack()
	}

	// remember has no keys, so the chosen items are copied only on first composition. Later
	// changes to filterItemsChosen do not reach this list while the screen stays composed. Switch
	// toggles edit only this list until Apply or Clear reports it.
	val chosenFilters: SnapshotStateList<SVFilterItem> = remember {
		mutableStateListOf<SVFilterItem>().apply {
			pickerStateModel.filterItemsChosen.forEach(::add)
		}
	}

	Scaffold(
		topBar = {
			FilterTopBar(onCancel = {
				navController.popBackStack()
			}, onClear = {
				chosenFilters.clear()
				pickerStateModel.onFilterItemsChanged(chosenFilters)
			})
		},
		bottomBar = {
			OTButton(
				stringResource(id = R.string.subscription_apply_filters),
				onClick = {
					pickerStateModel.onFilterItemsChanged(chosenFilters.toList())
					navController.popBackStack()
				},
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = 16.dp),
				fontSize = 18.sp
			)
		},
		containerColor = QuabeVioTheme.colors.otLibraryBackground
	) { contentPadding ->
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(contentPadding)
				.verticalScroll(rememberScrollState())
		) {
			// A null filter list shows the generic error message in place of any headers.
			val filters = pickerStateModel.filters

			if (filters == null) {
				LibrarySimpleFillScreenWithMessageText(stringResource(id = R.string.something_went_wrong))
			} else {
				// Each group's expanded flag is remembered by its position in this loop and starts
				// collapsed, so the flag follows the index if the list changes order.
				filters.forEachIndexed { filterIndex, filter ->
					val showFilterOptions = remember { mutableStateOf(false) }

					val title = filter.title ?: ""
					val items = filter.items
					// Membership uses SVFilterItem equality. For example, if a group has items A,
					// B and C and A and C are chosen, the count is 2. A group whose items are null
					// counts 0, which hides its badge.
					val filtersChosenCount = items?.count { chosenFilters.contains(it) } ?: 0
					// The divider is skipped for the first group only, so no line is drawn above
					// the top header.
					FilterHeader(
						header = title,
						filtersChosenCount = filtersChosenCount,
						showFilterOptions = showFilterOptions.value,
						showDivider = filterIndex > 0
					) {
						// Tapping the header flips only this group's flag, so several groups can
						// be open at once.
						showFilterOptions.value = !showFilterOptions.value
					}

					AnimatedVisibility(visible = showFilterOptions.value) {

						Column {

							// Dividers go under every item but the last. With three items, they
							// appear under items 0 and 1 only.
							items?.forEachIndexed { index, item ->
								FilterItem(
									filterItem = item,
									checked = chosenFilters.contains(item),
									onCheckedChanged = {
										if (it) {
											chosenFilters.add(item)
										} else {
											// remove drops the first matching element, found by
											// equality.
											chosenFilters.remove(item)
										}
									}, showDivider = index != items.lastIndex
								)
							}
						}
					}
				}
			}

		}
	}
}

/**
 * Builds a 56dp bar with Cancel on the left, the title in the middle and Clear on the right,
 * spaced by SpaceBetween, and draws the shadow below it. Both buttons only call the lambdas passed
 * in.
 */
@Composable
private fun FilterTopBar(
	onCancel: () -> Unit,
	onClear: () -> Unit
) {
	Column {

		Row(
			modifier = Modifier
				.fillMaxWidth()
				.height(56.dp)
				.padding(horizontal = 16.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			OTTextOnlyButton(
				stringResource(id = R.string.cancel),
				QuabeVioTheme.colors.otBlackOrWhiteB3,
				onCancel,
				fontSize = 16.sp,
				fontFamily = QuabeVioTheme.typography.sourceSansPro,
				fontWeight = FontWeight.Normal
			)
			Text(
				text = stringResource(id = R.string.subscription_select_filters),
				color = QuabeVioTheme.colors.otBlackOrWhiteB3,
				fontSize = 16.sp,
				fontFamily = QuabeVioTheme.typography.sourceSansPro
			)
			OTTextOnlyButton(
				stringResource(id = R.string.search_clear),
				QuabeVioTheme.colors.otBlackOrWhiteB3,
				onClear,
				fontSize = 16.sp,
				fontFamily = QuabeVioTheme.typography.sourceSansPro,
				fontWeight = FontWeight.Normal
			)
		}

		TopBarShadow()
	}
}

/**
 * Draws one group header with an optional divider above it. The whole row is the tap target for
 * expanding or collapsing the group. A circular accent badge shows the chosen count only when it
 * is above zero, and the arrow points down when the group is open and right when it is closed.
 */
@Composable
private fun FilterHeader(
	header: String,
	filtersChosenCount: Int,
	showFilterOptions: Boolean,
	showDivider: Boolean,
	onFilterHeaderToggled: () -> Unit
) {

	Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
		if (showDivider) {
			OTHorizontalDivider(
				Modifier.absolutePadding(
					left = 16.dp
				)
			)
		}

		Row(
			modifier = Modifier
				.fillMaxWidth()
				.clickable(onClick = onFilterHeaderToggled)
				.padding(horizontal = 16.dp, vertical = 7.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			Text(
				text = header,
				color = QuabeVioTheme.colors.otTertiaryForeground,
				fontSize = 20.sp,
				fontFamily = QuabeVioTheme.typography.sourceSansPro
			)

			Row(verticalAlignment = Alignment.CenterVertically) {
				if (filtersChosenCount > 0) {
					Surface(
						shape = CircleShape,
						color = QuabeVioTheme.colors.otAccentColor
					) {
						Text(
							filtersChosenCount.toString(),
							modifier = Modifier.padding(horizontal = 5.dp, vertical = 3.dp),
							color = QuabeVioTheme.colors.otForegroundForAccentBg,
							fontSize = 18.sp,
							fontFamily = QuabeVioTheme.typography.sourceSansPro
						)
					}
				}

				Icon(
					if (showFilterOptions) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
					contentDescription = null,
					tint = QuabeVioTheme.colors.otTertiaryForeground
				)
			}
		}
	}
}

/**
 * Draws one filter row with its label and description, shown as empty text when null, beside a
 * switch. The text column takes weight 1, so it fills the free width and keeps the switch at the
 * right edge. The checked state comes from the caller and changes go back through
 * onCheckedChanged, so the row holds no state of its own.
 */
@Composable
private fun FilterItem(
	filterItem: SVFilterItem,
	checked: Boolean,
	onCheckedChanged: (Boolean) -> Unit,
	showDivider: Boolean,
) {
	Column {

		Row(
			modifier = Modifier.padding(horizontal = 24.dp)
		) {
			Column(modifier = Modifier.weight(1f)) {
				Text(
					text = filterItem.label ?: "",
					modifier = Modifier.padding(horizontal = 16.dp),
					color = QuabeVioTheme.colors.otBlackOrWhiteB3,
					fontSize = 16.sp,
					fontFamily = QuabeVioTheme.typography.sourceSansPro
				)
				Text(
					text = filterItem.description ?: "",
					modifier = Modifier.padding(horizontal = 16.dp),
					color = QuabeVioTheme.colors.otBlackOrWhiteB3,
					fontSize = 12.sp,
					fontFamily = QuabeVioTheme.typography.sourceSansPro
				)
			}

			// The switch's checked value comes only from the caller's list, so it moves when
			// onCheckedChanged updates that list and recomposes.
			OTSwitch(checked, onCheckedChanged = onCheckedChanged)
		}

		if (showDivider) {
			// The 24dp left inset matches the row's horizontal padding, so the divider starts at
			// the row's edge.
			HorizontalDivider(
				modifier = Modifier.absolutePadding(left = 24.dp),
				color = QuabeVioTheme.colors.otDrawerDivider
			)
		}
	}
}
