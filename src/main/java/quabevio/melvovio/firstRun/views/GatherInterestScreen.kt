/*
 * Shows a first-run screen where the user picks interests from a list read out of the view model's
 * gatherInterestStateFlow, then continues or skips. Data flows one way: the screen collects the
 * state, draws one row per offered interest, and sends taps back through interestSelected and
 * finishInterestSelection, redrawing from whatever state the flow emits next. allowManualSkip
 * switches the header and blurb text, shows the back area only when false, changes the bottom
 * padding, and adds a skip link. Continue is enabled only while the state reports
 * atLeastOneSelected.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.CommonThemedRadioButton
import quabevio.melvovio.common.nonScaledSp
import quabevio.melvovio.firstRun.models.IFirstRunInterest
import quabevio.melvovio.firstRun.viewModels.IGatherInterestViewModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun GatherInterestScreen(gatherInterestViewModel: IGatherInterestViewModel, onBack: () -> Unit, onSkipInterestScreen: () -> Unit, allowManualSkip: Boolean, onFinishInterestScreen: () -> Unit)
{
	Surface(modifier = Modifier.fillMaxSize(), color = QuabeVioTheme.colors.otMainBackground)
	{
		val state = gatherInterestViewModel.gatherInterestStateFlow.collectAsState()

		// Keyed on the list, so the effect runs again whenever offeredInterests changes. A null
		// list means nothing is offered yet and nothing happens, while an empty list skips the
		// screen at once through onSkipInterestScreen.
		LaunchedEffect(state.value.offeredInterests)
		{
			state.value.offeredInterests?.let { if (it.isEmpty()) onSkipInterestScreen() }
		}

		Column(
			modifier = Modifier
				.fillMaxSize()
				.padding(24.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		)
		{
			// Header
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.defaultMinSize(minWidth = 36.dp)
					.padding(top = 10.dp),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top
			)
			{
				Box(contentAlignment = Alignment.TopStart)
				{
					// This empty, transparent Surface is the back tap target, and it exists only
					// when manual skip is off. It is drawn before the title, so the title lies on
					// top of it in the same Box.
					if (!allowManualSkip)
					{
						Surface(
							modifier = Modifier
								.padding(5.dp)
								.clickable(onClick = onBack),
							color = Color.Transparent
						)
						{}
					}

					Text(
						text = stringResource(if (allowManualSkip) R.string.select_interests else R.string.first_run_get_set_up),
						modifier = Modifier.fillMaxWidth(),
						color = QuabeVioTheme.colors.otBlackOrWhiteB3,
						fontSize = 23.sp,
						fontWeight = FontWeight.Bold,
						fontFamily = QuabeVioTheme.typography.sourceSansPro,
						textAlign = TextAlign.Center
					)
				}
			}

			// Blurb
			Text(
				text = stringResource(if (allowManualSkip) R.string.interests_select_all_that_apply else R.string.first_run_gather_interests_body),
				modifier = Modifier
					.fillMaxWidth()
					.padding(30.dp),
				color = QuabeVioTheme.colors.otMainForeground,
				fontSize = 16.sp,
				fontFamily = QuabeVioTheme.typography.sourceSansPro,
			)

			// Interests that can be selected
			LazyColumn(
				modifier = Modifier
					.fillMaxWidth()
					.fillMaxHeight()
					.weight(1f),
				reverseLayout = false,
				horizontalAlignment = Alignment.CenterHorizontally
			)
			{
				// A null list draws no rows. Each key is the interest's id, or its hashCode when
				// the id is null, so keys must stay unique across the list.
				state.value.offeredInterests?.let()
				{ list ->
					items(list,
						key = { it.parsedInterest.id ?: it.hashCode() }
					) { interest ->

						InterestRow(interest = interest, onClick = { gatherInterestViewModel.interestSelected(interest) })
					}
				}
			}

			// Skip/update button
			Surface(modifier = Modifier
				.padding(top = 10.dp)
				.fillMaxWidth(), color = Color.Transparent
			)
			{
				Column(verticalArrangement = Arrangement.Center,
					horizontalAlignment = Alignment.Start)
				{
					val shape = RoundedCornerShape(2.dp)
					val colors = ButtonDefaults.buttonColors(
						containerColor = QuabeVioTheme.colors.otAccentColor,
						contentColor = Color.White,
						disabledContainerColor = QuabeVioTheme.colors.otDisabledButtonColor
					)
					val start = 24.dp
					val top = 24.dp
					val end = 24.dp
					// When the skip link follows, the bottom padding is dropped to 0dp because the
					// link's row adds its own 8dp vertical padding; otherwise it is 24dp.
					val bottom = if (allowManualSkip) 0.dp else 24.dp
					val defaultModifier = Modifier
						.padding(
							start = start,
							top = top,
							end = end,
							bottom = bottom
						)
						.fillMaxWidth()
						.heightIn(min = 44.dp, max = 500.dp)

					// The view model is told first that selection is finished, and only then does
					// the callback navigate on.
					Button(onClick = { gatherInterestViewModel.finishInterestSelection(); onFinishInterestScreen() },
						modifier = defaultModifier,
						enabled = state.value.atLeastOneSelected,
						shape = shape,
						colors = colors,
					)
					{
						Text(text = stringResource(R.string.first_run_continue),
							color = Color.White,
							fontFamily = QuabeVioTheme.typography.sourceSansPro,
							fontWeight = FontWeight.Bold,
							fontSize = 18.sp
						)

						// The 12dp spacer counts toward the centred content width, so the label
						// sits 6dp left of the button's centre.
						Spacer(modifier = Modifier.width(12.dp))
					}

					if (allowManualSkip)
					{
						Row(modifier = Modifier
							.fillMaxWidth()
							.padding(vertical = 8.dp),
							horizontalArrangement = Arrangement.Center,
							verticalAlignment = Alignment.CenterVertically)
						{
							// Skipping here calls only onSkipInterestScreen. It never calls
							// finishInterestSelection, unlike the continue button.
							Text(
								text = stringResource(R.string.updater_remind_me_later),
								modifier = Modifier
									.clickable(onClick = { onSkipInterestScreen() }),
								color = QuabeVioTheme.colors.otBlackOrWhiteB3,
								fontSize = 14.nonScaledSp,
								fontFamily = QuabeVioTheme.typography.sourceSansPro,
								textDecoration = TextDecoration.Underline)
						}
					}
				}
			}
		}
	}
}

/**
 * Draws one tappable interest as a radio button and a localized name, or draws nothing when no
 * name can be found. The whole row and the radio button share one onClick.
 */
@Composable
private fun InterestRow(interest: IFirstRunInterest, onClick: () -> Unit)
{
	// The name map is searched by language code. For example, with code "fr" and names {de: A, en:
	// B}, the result is B; with {de: A, es: C}, it is A, the first entry in the map's iteration
	// order.
	val currentLanguageCode = Locale.current.language

	// Current language first, then English, then whichever name comes first
	val nameInCurrentLanguage = interest.parsedInterest.name?.toList()?.firstOrNull()
	{ currentLanguageCode.contentEquals(it.first) }
		?.second ?:
	interest.parsedInterest.name?.get("en") ?:
	interest.parsedInterest.name?.toList()?.firstOrNull()?.second

	val displayedName = nameInCurrentLanguage
	val selected = interest.isSelected

	// If the name map is null or empty, this composable emits no UI, but the LazyColumn item for
	// the interest still exists.
	if (displayedName != null)
	{
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.clickable(onClick = onClick)
				.padding(top = 5.dp, bottom = 5.dp),
			horizontalArrangement = Arrangement.Center,
			verticalAlignment = Alignment.Top,
		)
		{
			// The 1:2 weights give the radio a third of the width, aligned to its right edge. The
			// name starts 16dp into the other two thirds, so the pair meets at one third of the
			// row.
			Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart)
			{
				CommonThemedRadioButton(isSelected = selected.value,
					modifier = Modifier
						.size(22.dp)
						.align(Alignment.CenterEnd),
					onClick = onClick)
			}

			Box(modifier = Modifier.weight(2f), contentAlignment = Alignment.TopStart)
			{
				Text(
					text = displayedName,
					modifier = Modifier
						.padding(start = 16.dp)
						.align(Alignment.CenterStart),
					color = QuabeVioTheme.colors.otMainForeground,
					fontSize = 17.sp,
					fontFamily = QuabeVioTheme.typography.sourceSansPro,
				)
			}
		}
	}
}
