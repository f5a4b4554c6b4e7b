/*
 * Renders a Compose settings screen that takes every shown value from a VOTDSettingsStateModel and
 * sends every user choice back through that model's callbacks, so the screen keeps no settings
 * state of its own beyond remembered lambdas. The system back button and the top-bar back arrow
 * both pop the navigation stack. A switch turns delivery on or off. Only while it is on does a row
 * appear that shows the delivery time and opens a platform time picker set to the model's hour and
 * minute. Four rows built by BookTranslation each pass a fixed numeric id to onTranslationSelected
 * and show a check mark when that id equals selectedTranslation.
 */
package quabevio.melvovio.fragments.vvotd.views

import android.app.TimePickerDialog
import android.widget.TimePicker
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.fragments.vvotd.stateModels.VOTDSettingsStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Screen input for the Verse of the Day Settings
 */
@Composable
fun VOTDSettingsScreen(
    votdSettingsModel: VOTDSettingsStateModel,
    navController: NavHostController
) {
    // The same lambda goes to BackHandler and to the top bar, so both back paths pop the stack in
    // the same way.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }

    // hook back button pressed at top level (view)
    BackHandler(onBack = onBackPressed)


    // TimePickerDialog is a View-system dialog rather than a composable, so it needs the Android
    // Context that hosts this composition.
    val context = LocalContext.current

    // Keyed on the model, this listener keeps the same identity across recompositions and is
    // rebuilt only when a different model instance arrives. It forwards the picker's 24-hour hour
    // (0–23) and its minute unchanged.
    val listener = remember(votdSettingsModel) {
        { _: TimePicker, hourOfDay: Int, minuteOfHour: Int ->
            votdSettingsModel.onVOTDTimeSelected(hourOfDay, minuteOfHour)
        }
    }
    // if anything changes, also create a new dialog
    val dialog = TimePickerDialog(
        context,
        listener,
        votdSettingsModel.hourOfDay,
        votdSettingsModel.minuteOfHour,
        false
    )

    // The theme colour is read here in composable scope so that it can be handed to Scaffold as
    // containerColor.
    val libraryBackground = QuabeVioTheme.colors.otLibraryBackground

    // innerPadding is applied to the Column so that the content starts below the top bar instead
    // of under it.
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(id = R.string.verse_of_the_day),
                onBackPressed = onBackPressed
            )
        },
        containerColor = libraryBackground,
        content = { innerPadding ->
            Column(modifier = Modifier.padding(innerPadding)) {

                // toggle row
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 5.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.votd_deliver_verse_of_the_day),
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )

                    // The switch only mirrors votdEnabled. A tap calls onVOTDChecked, and the
                    // toggle visibly changes only after the model updates and recomposition runs.
                    OTSwitch(
                        checked = votdSettingsModel.votdEnabled,
                        onCheckedChanged = votdSettingsModel.onVOTDChecked
                    )
                }

                OTHorizontalDivider()

                // When delivery is off, the time row and its divider are left out of the layout
                // entirely, so the time picker cannot be opened.
                if (votdSettingsModel.votdEnabled) {
                    // time row
                    Row(
                        modifier = Modifier
                            .clickable {
                                // The dialog is rebuilt on each composition from the model's
                                // current hour and minute, so it opens at the last selected time.
                                // Its final false argument gives a 12-hour picker.
                                dialog.show()
                            }
                            .padding(horizontal = 16.dp, vertical = 15.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.votd_delivery_time),
                            color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                            fontSize = 16.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro
                        )

                        // convert the hours and minutes into a time string
                        val calendar = GregorianCalendar().apply {
                            set(Calendar.HOUR_OF_DAY, votdSettingsModel.hourOfDay)
                            set(Calendar.MINUTE, votdSettingsModel.minuteOfHour)
                        }
                        // The calendar starts at the current date and time, and only the hour and
                        // minute are replaced. Seconds and the date stay as they were, but the
                        // format pattern below ignores them.
                        val date = Date(calendar.timeInMillis)
                        // With hourOfDay 14 and minuteOfHour 5, the pattern gives "2:05 PM" in an
                        // English locale. The AM/PM marker follows the device's default locale.
                        val timeText = SimpleDateFormat("h:mm a", Locale.getDefault()).format(date)
                        Text(
                            text = timeText,
                            color = QuabeVioTheme.colors.otMainForeground,
                            fontSize = 16.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro
                        )
                    }

                    // This divider sits inside the enabled branch, so it disappears together with
                    // the time row.
                    OTHorizontalDivider()
                }

                // header title
                Text(
                    text = stringResource(id = R.string.select_preferred_translation),
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 15.dp),
                    color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )

                // book list
                val niv_clicked = remember(votdSettingsModel) {
                    { votdSettingsModel.onTranslationSelected(17562) }
                }
                // The id in the selected test must equal the id that the click lambda passes, or
                // the check mark would not follow the tap.
                BookTranslation(
                    title = stringResource(id = R.string.title_niv),
                    drawableId = R.drawable.niv,
                    selected = votdSettingsModel.selectedTranslation == 17562,
                    onSelected = niv_clicked
                )

                // As with the first row, the lambda is remembered per model instance, so
                // BookTranslation gets a stable onSelected across recompositions.
                val nkjv_clicked = remember(votdSettingsModel) {
                    { votdSettingsModel.onTranslationSelected(16633) }
                }
                BookTranslation(
                    title = stringResource(id = R.string.title_nkjv),
                    drawableId = R.drawable.nkjv,
                    selected = votdSettingsModel.selectedTranslation == 16633,
                    onSelected = nkjv_clicked
                )

                // The same pairing applies here: one literal id feeds both onTranslationSelected
                // and the selected comparison.
                val nvi_clicked = remember(votdSettingsModel) {
                    { votdSettingsModel.onTranslationSelected(16725) }
                }
                BookTranslation(
                    title = stringResource(id = R.string.title_nvi),
                    drawableId = R.drawable.nvi,
                    selected = votdSettingsModel.selectedTranslation == 16725,
                    onSelected = nvi_clicked
                )

                // Since selection is an equality test, at most one of these four rows shows a
                // check mark at a time, and none does if selectedTranslation matches no listed id.
                val kjv_clicked = remember(votdSettingsModel) {
                    { votdSettingsModel.onTranslationSelected(16615) }
                }
                BookTranslation(
                    title = stringResource(id = R.string.title_kjv),
                    drawableId = R.drawable.kjv,
                    selected = votdSettingsModel.selectedTranslation == 16615,
                    onSelected = kjv_clicked
                )


            }
        }
    )
}


/**
 * Draws one tappable translation row: cover image, title and an optional check mark, followed by a
 * divider that is indented to line up with the title.
 */
@Composable
private
fun BookTranslation(
    title: String,
    drawableId: Int,
    selected: Boolean,
    onSelected: () -> Unit
) {
    Column() {
        // The click area covers the full row width. The fixed 48dp height keeps the rows evenly
        // spaced whatever the title length.
        Row(
            modifier = Modifier
                .clickable(onClick = onSelected)
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The image's 40dp width is one of the terms in the divider's 63dp indent below. The
            // title doubles as its content description.
            Image(
                painter = painterResource(id = drawableId),
                contentDescription = title,
                modifier = Modifier.size(40.dp, 70.dp)
            )

            // This 7dp gap is the last term of the 63dp divider indent.
            Spacer(modifier = Modifier.width(7.dp))

            // weight(1f) gives the title all remaining width, which keeps the check icon at the
            // row's end. Long titles wrap to two lines and are then cut with an ellipsis.
            Text(
                text = title,
                color = QuabeVioTheme.colors.otMainForeground,
                modifier = Modifier
                    .align(Alignment.CenterVertically).weight(1f),
                overflow = TextOverflow.Ellipsis,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                maxLines = 2
            )

            // No placeholder is drawn when the row is not selected. The weighted title simply
            // fills the space.
            if (selected) {
                Icon(
                    imageVector = Icons.Default.Check, contentDescription = null,
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
            }
        }

        // absolutePadding does not mirror for right-to-left layouts, so the 63dp indent always
        // stays on the left edge.
        OTHorizontalDivider(modifier = Modifier
            .absolutePadding(63.dp, 3.dp, 0.dp, 3.dp) // 63 = 16 padding + 40 image + 7 space
        )
    }
}
