/*
 * Shows the reader's web view content full-screen under a top bar titled from a string resource
 * and tinted with the theme's main background color. The top bar's back action and the system back
 * button both call finish, so the caller decides how the screen closes.
 */
package quabevio.melvovio.fragments.reader.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun BibleWebViewTable(quabeVioStateModel: QuabeVioStateModel, finish:()->Unit) {
    // The handler is registered enabled, so system back is intercepted here and runs finish,
    // as the top bar's back action does.
    BackHandler(true, finish)
    Scaffold(topBar = {
        BasicTopBarWithDivider(
            stringResource(id = R.string.table_viewer),
            finish,
            toolbarBgColor = QuabeVioTheme.colors.otMainBackground
        )
    }, content = {
        Box(modifier = Modifier.padding(it), contentAlignment = Alignment.TopStart){
            // The Scaffold's inner padding keeps the web view below the top bar instead of under
            // it.
            BibleWebViewComposable(quabeVioStateModel)
        }
    })
}
