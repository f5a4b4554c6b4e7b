/*
 * Renders a search-options screen: a Scaffold with a shadowed top bar and a themed background,
 * plus a reusable row that pairs an option label with a switch. Back navigation from both the
 * system back gesture and the top bar pops the navigation stack through one shared callback.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Stateless row: the caller owns the checked state, passes it in as isChecked and receives every
 * change through onCheckedChanged.
 */
@Composable
internal fun OptionsItem(
    option: String,
    isChecked: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clickable {
                // A tap on the row always reports true, whatever isChecked is, so a row tap can
                // only switch an option on; turning it off goes through the switch's own callback.
                onCheckedChanged(true)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight makes the label take all width the switch leaves over, which pushes the
        // switch to the row's end.
        Text(
            modifier = Modifier.weight(1f),
            text = option,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        OTSwitch(
            checked = isChecked,
            onCheckedChanged = onCheckedChanged
        )
    }
}

@Composable
fun SearchBookContentOptionsScreen(navController: NavHostController) {
    // The same lambda serves the system back handler and the top bar arrow, so both leave the
    // screen by popping one back-stack entry.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    BackHandler(onBack = onBackPressed)

    // A background supplied through LocalBackgroundColor by an enclosing screen wins; the library
    // background applies only when none is provided.
    val backgroundColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(id = R.string.search_options),
                onBackPressed = onBackPressed
            )
        },
        containerColor = backgroundColor,
        content = ComposableSingletonsSearchBookContentOptionsScreenKt.lambda_1
    )
}
