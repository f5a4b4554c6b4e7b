/*
 * Builds a help screen that lists a search command's entries, turning each entry into either a
 * description block or a bordered example box. The main composable walks the command's items in
 * their given order, asks each one for its localized text pair using the current context, and
 * hands that pair to the matching private or public renderer. System back and the top bar's back
 * arrow share one action that pops the navigation back stack.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.Description
import quabevio.melvovio.fragments.search.data.Example
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun AddSearchCommandInfoScreen(command: Command, navController: NavHostController) {
    // One lambda is shared by the system back handler and the top bar, so both routes leave the
    // screen the same way.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    BackHandler(onBack = onBackPressed)

    // The container uses the background color from the composition local when one is provided,
    // otherwise the theme's library background.
    Scaffold(topBar = {
        BasicTopBarWithShadow(
            header = stringResource(R.string.search_keyword_info),
            onBackPressed = onBackPressed
        )
    }, containerColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground) { p ->
        val context = LocalContext.current
        // Applying the scaffold's inner padding keeps the first rows from sitting under the top
        // bar.
        LazyColumn(modifier = Modifier.padding(p)) {
            // Rows appear in the order of the command's items; an item that is neither a
            // description nor an example adds an empty row.
            items(command.items) { item ->
                when (item) {
                    is Description -> {
                        // The pair's first value is shown as the command and its second as the
                        // explanatory text.
                        val description = item.getDescription(context)
                        Description(description.first, description.second)
                    }

                    is Example -> {
                        val example = item.getExample(context)
                        Example(example.first, example.second)
                    }
                }
            }
        }
    }
}

/**
 * Draws a divider-framed header with a bold label before the command, then the explanation, then a
 * fixed examples heading, so the example boxes that follow in the list read as belonging to it.
 */
@Composable
private fun Description(command: String, desc: String) {
    Column(modifier = Modifier) {
        OTHorizontalDivider()
        val annotatedString = buildAnnotatedString {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(stringResource(R.string.search_command))
            }
            // The leading space separates the command from the bold label, because the label text
            // has no trailing space.
            append(" $command")
        }
        Text(
            text = annotatedString,
            modifier = Modifier
                .background(QuabeVioTheme.colors.otSecondaryBackground)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .fillMaxWidth(),
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        OTHorizontalDivider()
        Text(
            text = desc,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Text(
            text = stringResource(R.string.search_examples),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}

/**
 * Shows a search string above its explanation, both centered inside one outlined box.
 */
@Composable
fun Example(search: String, example: String) {
    // Padding is applied before the border, so the outline sits 16 dp in from the sides and 10 dp
    // from neighboring rows rather than at the edge.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .border(1.dp, QuabeVioTheme.colors.otDrawerDivider),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = search,
            modifier = Modifier.padding(8.dp),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 20.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Text(
            text = example,
            modifier = Modifier.padding(8.dp),
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
