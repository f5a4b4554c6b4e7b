/*
 * Builds one help page in a Scaffold: a top bar titled with the support string and a scrollable
 * column with a large heading over body text. System back and the bar's arrow run the same lambda,
 * which pops the nav controller's back stack.
 */
package quabevio.melvovio.fragments.help.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Help page on the toolbar covering the text: what it is and how to get the text back.
 */
@Composable
fun ToolbarCoversTextScreen(navController: NavHostController) {
    // Shared by both back paths so they always do the same thing.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }

    // While this screen is composed, system back goes to this handler instead of the activity's
    // default.
    BackHandler(onBack = onBackPressed)

    // The content padding keeps the column clear of the top bar; 16 dp of side padding is added
    // inside it, before scrolling.
    Scaffold(modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBarWithBackArrow(header = stringResource(R.string.support), onBackPressed = onBackPressed)
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { padding ->
        Column(modifier = Modifier
            .padding(padding)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Heading and body differ only in text and size, so a color or font change must be
            // made to both.
            Text(
                text = stringResource(R.string.about_toolbar_cover_text),
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 26.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = stringResource(R.string.toolbar_covers_text_help),
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}
