/*
 * Draws a menu of book-content search features, each row logging an analytics event and then
 * navigating to its screen. Every row reports under the "search_features" category with its own
 * action name, then pushes its route from SearchBookContentScreenRoutes onto the
 * NavHostController. Both the system back gesture and the top bar's back arrow pop that
 * controller's back stack. Rows come in two groups: three basic features, then a full-width
 * divider and a heading, then two advanced features.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.CommonRowMenuItem
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Holds no state of its own and relies only on the caller's NavHostController, so recomposition
 * just redraws the same fixed list of rows.
 */
@Composable
fun SearchBookContentOptionsOverviewScreen(navController: NavHostController) {

    // One lambda serves both back paths, so they stay identical. The Boolean that popBackStack
    // returns is discarded, so a press when nothing can be popped does nothing visible here.
    val onBackPressed: () -> Unit = { navController.popBackStack() }

    // Sends the system back gesture through the same pop as the top bar arrow for as long as this
    // screen is in composition.
    BackHandler {
        onBackPressed()
    }

    // The local may supply null, and then the theme's library background is used.
    val backgroundColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground

    // The Scaffold's innerPadding is applied to the Column so the rows start below the top bar
    // instead of under it.
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                stringResource(R.string.search_search_features),
                onBackPressed
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The event is logged before navigate is called, so a tap is recorded even if the
            // navigation itself fails.
            CommonRowMenuItem(
                itemName = stringResource(id = R.string.search_filter_results_by_book),
                onClick = {
                    AnalyticsDelegate.logEvent(
                        "search_features",
                        "tap_filter_by_book"
                    )
                    navController.navigate(SearchBookContentScreenRoutes.FilterResultsByBookScreen.route)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                leadingIcon = painterResource(id = QuabeVioTheme.icons.otGenericBook),
                iconSize = 24.dp
            )

            // The 40 dp inset equals the row's 16 dp horizontal padding plus its 24 dp icon, so
            // the divider starts where the icon ends. absolutePadding keeps that inset on the left
            // even in right-to-left layouts.
            OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 40.dp))

            CommonRowMenuItem(
                itemName = stringResource(id = R.string.search_set_a_search_range),
                onClick = {
                    AnalyticsDelegate.logEvent(
                        "search_features",
                        "tap_set_search_range"
                    )
                    navController.navigate(SearchBookContentScreenRoutes.SetSearchRangeScreen.route)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                leadingIcon = painterResource(id = QuabeVioTheme.icons.otSearchRange),
                iconSize = 24.dp
            )

            OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 40.dp))

            CommonRowMenuItem(
                itemName = stringResource(id = R.string.search_history),
                onClick = {
                    AnalyticsDelegate.logEvent(
                        "search_features",
                        "tap_search_history"
                    )
                    navController.navigate(SearchBookContentScreenRoutes.SearchBookContentHistoryScreen.route)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                leadingIcon = painterResource(id = QuabeVioTheme.icons.otReadingHistory),
                iconSize = 24.dp
            )

            // Unlike the inset dividers between rows, this one has no padding and spans the full
            // width, marking the boundary between the basic and advanced groups.
            OTHorizontalDivider()

            // A plain heading with no click handler and no vertical padding, so it sits directly
            // between the divider above and the row below.
            Text(
                text = stringResource(id = R.string.search_advanced_search_features),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )

            // Follows the same log-then-navigate order as the rows above, with its own action
            // name.
            CommonRowMenuItem(
                itemName = stringResource(id = R.string.search_add_search_command),
                onClick = {
                    AnalyticsDelegate.logEvent(
                        "search_features",
                        "tap_add_command"
                    )
                    navController.navigate(SearchBookContentScreenRoutes.SearchBookContentAddSearchCommandScreen.route)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                leadingIcon = painterResource(id = QuabeVioTheme.icons.otSearchCommand),
                iconSize = 24.dp
            )

            // Uses the same 40 dp left inset as the dividers in the first group.
            OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 40.dp))

            // Last row, with no divider after it, so the list ends directly below this item.
            CommonRowMenuItem(
                itemName = stringResource(id = R.string.search_options),
                onClick = {
                    AnalyticsDelegate.logEvent(
                        "search_features",
                        "tap_options"
                    )
                    navController.navigate(SearchBookContentScreenRoutes.SearchBookContentOptionsScreen.route)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                leadingIcon = painterResource(id = QuabeVioTheme.icons.otMenuSettings),
                iconSize = 24.dp
            )
        }
    }
}
