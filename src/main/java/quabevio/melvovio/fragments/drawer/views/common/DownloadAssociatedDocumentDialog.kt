/*
 * Shows an alert dialog that puts a download offer to the user. Its message comes from a string
 * resource, and the document title is filled in when one is known. The confirm button closes the
 * dialog and then runs the download callback. The cancel button and any outside dismissal only
 * close it. The caller owns the visibility state through hideDialog.
 */
package quabevio.melvovio.fragments.drawer.views.common

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.themes.QuabeVioTheme
import java.util.Locale

@Composable
fun DownloadAssociatedDocumentDialog(
    documentTitle: String?,
    onDownloadDocument: () -> Unit,
    hideDialog: () -> Unit,
) {
    // A null title picks a second resource with no placeholder, so there is no blank gap; a title
    // such as "Report" is substituted into the first resource's format placeholder instead.
    val dialogMsg = if (documentTitle != null) {
        String.format(
            stringResource(R.string.resource_missing_for_annotation),
            documentTitle
        )
    } else {
        stringResource(R.string.resource_missing_for_annotation_unknown)
    }
    // The download callback runs only from the confirm button, and it runs after hideDialog, so
    // the dialog is already asked to close before the download starts.
    AlertDialog(
        onDismissRequest = hideDialog,
        confirmButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.download).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    hideDialog()
                    onDownloadDocument()
                }
            )
        },
        dismissButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otDestructiveColor,
                onButtonClick = hideDialog
            )
        },
        text = {
            Text(
                text = dialogMsg,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.roboto
            )
        }
    )
}
