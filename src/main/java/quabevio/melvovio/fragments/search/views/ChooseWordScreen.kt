/*
 * Shows a full-screen list from which the user picks one word out of the given array. A top bar
 * carries a string-resource title and a back action, and each word becomes a clickable row with a
 * divider below it. A click passes that word to onWordSelected, and back presses go straight to
 * onBackPressed.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.CommonRowMenuItem
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The screen keeps no selection state; the caller decides what follows a pick or a back press, and
 * an empty array shows only the top bar.
 */
@Composable
fun ChooseWordScreen(words: Array<String>, onWordSelected: (String)-> Unit, onBackPressed: ()->Unit) {

    // Check if a custom background color is provided in this context
    val contextBackgroundColor = LocalBackgroundColor.current
    // Use the provided color if available, otherwise default to the standard OT theme library color
    val finalBackgroundColor = contextBackgroundColor ?: QuabeVioTheme.colors.otLibraryBackground

    // The paddingValues from Scaffold are applied to the list so the first rows are not drawn
    // under the top bar.
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(header = stringResource(R.string.select), onBackPressed = onBackPressed)
        },
        containerColor = finalBackgroundColor
    ) { paddingValues ->

        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Rows are built by index, so a word that appears twice gets two separate rows.
            items(count = words.size) { index ->
                val word = words[index]
                // Keying remember on the callback and the word gives the row the same lambda
                // across recompositions until either one changes.
                val onSelected = remember(onWordSelected, word) {
                    {
                        // The lambda captures the word itself rather than the index.
                        onWordSelected(word)
                    }
                }
               Column(
                   verticalArrangement = Arrangement.Top,
                   horizontalAlignment = Alignment.Start
               ) {
                   CommonRowMenuItem(
                       itemName = word,
                       onClick = onSelected,
                       modifier = Modifier
                           .fillMaxWidth()
                           .padding(horizontal = 16.dp, vertical = 10.dp)
                   )
                  // A divider follows every row, including the last one.
                  OTHorizontalDivider()
               }

            }
        }

    }

}
