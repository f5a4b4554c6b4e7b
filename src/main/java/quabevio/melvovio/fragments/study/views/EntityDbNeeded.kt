/*
 * Shows a full-screen prompt asking the user to download the entity database, driven entirely by
 * an EntityDbStateModel. The model's isDownloading flag switches the button label and overlays a
 * loading spinner. Its hasInternetConnection flag enables the button and decides whether an extra
 * notice appears. onDownloadEntityDb is handed to the button as its click action.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.fragments.study.models.EntityDbStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun EntityDbNeeded(entityDbStateModel: EntityDbStateModel) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            //need to download entity db
            Text(
                stringResource(R.string.must_download_entity_database_message),
                modifier = Modifier.fillMaxWidth(),
                color = QuabeVioTheme.colors.otThemedText,
                fontSize = 20.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            // The label is uppercased after lookup. The button stays enabled while downloading as
            // long as there is a connection, so only the model's handler decides what a repeated
            // press does.
            OTButton(
                stringResource(if(entityDbStateModel.isDownloading)
                    R.string.downloading
                else
                    R.string.download).uppercase(),
                entityDbStateModel.onDownloadEntityDb,
                Modifier,
                textColor = QuabeVioTheme.colors.otWhiteOrBlack,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                buttonEnabled = entityDbStateModel.hasInternetConnection,
                buttonDisabledBgColor = QuabeVioTheme.colors.otGrayedOutColor
            )
            // Without a connection the button is disabled and greyed out, and this notice explains
            // why.
            if(!entityDbStateModel.hasInternetConnection)
            {
                //internet connection required
                Text(
                    stringResource(R.string.first_run_internet_required),
                    modifier = Modifier.fillMaxWidth(),
                    color = QuabeVioTheme.colors.otThemedText,
                    fontSize = 20.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            }
        }
        // Placed in the Box after the Column, so the spinner is drawn on top of the centered
        // content.
        if(entityDbStateModel.isDownloading) {
            LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
        }
    }
}
