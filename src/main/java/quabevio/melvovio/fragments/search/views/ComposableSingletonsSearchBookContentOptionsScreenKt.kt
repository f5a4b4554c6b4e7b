/*
 * Fills a scaffold body with two options that choose whether search runs on plain text or on
 * morphology, and persists the choice through the settings data store. The lambda applies the
 * scaffold's padding to a full-size Column. It reads the stored database type, seeds two
 * remembered flags from it, and gives each option a click handler. Each handler writes the new
 * type to the store and then sets both flags, so after any click exactly one option is checked.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import unnamed.SettingsManager

object ComposableSingletonsSearchBookContentOptionsScreenKt {
    internal var lambda_1: @Composable (PaddingValues) -> Unit = { scaffoldPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(scaffoldPadding)) {
            // The store and its database type are read again on every recomposition, but only the
            // first read seeds the flags below.
            val searchParam = SettingsManager.getInstance().getDataStore()
            // 0 searches the plain text, 1 searches the morphology
            val searchMode = searchParam.getDatabaseType()
            // remember keeps these flags across recompositions, so later changes to the stored
            // type are not reflected here. A stored value other than 0 or 1 leaves both options
            // unchecked.
            var plainTextChecked by remember { mutableStateOf(searchMode == 0) }
            var morphChecked by remember { mutableStateOf(searchMode == 1) }
            // Both flags are set explicitly, so choosing plain text also clears the morphology
            // check.
            val onPlainTextChecked: () -> Unit = {
                searchParam.setDatabaseType(0)
                plainTextChecked = true
                morphChecked = false
            }
            val onMorphChecked: () -> Unit = {
                searchParam.setDatabaseType(1)
                plainTextChecked = false
                morphChecked = true
            }
            // The trailing lambda passed to OptionsItem is the action run for this option.
            OptionsItem(stringResource(R.string.search_search_on_plain_text), plainTextChecked) {
                onPlainTextChecked()
            }
            OTHorizontalDivider()
            OptionsItem(stringResource(R.string.search_search_on_morphology), morphChecked) {
                onMorphChecked()
            }
        }
    }
}
