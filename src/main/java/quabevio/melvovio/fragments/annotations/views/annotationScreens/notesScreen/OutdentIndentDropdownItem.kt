/*
 * Builds a note-editor dropdown row with outdent and indent icon buttons, and opens a link in an
 * external activity. The two icons share one enabled flag taken from the toolbar state model,
 * which sets both their tint and whether they respond to taps. OutwardLinkIntent adds a scheme
 * when the link lacks one, starts an ACTION_VIEW activity, and calls its callback on both success
 * and failure. When no activity can handle the link, it logs the failure and shows a toast.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.common.VerticalDivider
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Size of the format toolbar icons.
 */
private val dropdownIconSizeHeight = 32.dp
/**
 * Both icons are sized from this width and the height above.
 */
private val dropdownIconSizeWidth = 48.dp

@Composable
internal fun OutdentIndentDropdownItem(
    toolbarStateModel: NoteEditorToolbarStateModel,
    onDismissDropdown: () -> Unit
) {
    // Indenting applies only inside a list, so the icons are enabled only when an unordered,
    // ordered or checkbox list is on; in a plain paragraph both are disabled and take the disabled
    // tint.
    val enabled = toolbarStateModel.unorderedListOn || toolbarStateModel.orderedListOn || toolbarStateModel.checkBoxListOn

    // The item's own onClick does nothing, so taps outside the two icons are ignored; each icon's
    // clickable carries the action.
    DropdownMenuItem(
        onClick = {},
        text = {
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = QuabeVioTheme.icons.otOutDentIcon),
                    contentDescription = null,
                    tint = if (enabled) {
                        QuabeVioTheme.colors.otFormatIconColor
                    } else {
                        QuabeVioTheme.colors.otFormatIconDisabledColor
                    },
                    modifier = Modifier.size(dropdownIconSizeWidth, dropdownIconSizeHeight).clickable(
                        enabled = enabled,
                        // The dropdown is dismissed after the model outdents.
                        onClick = OutdentAndDismissDropdown(toolbarStateModel, onDismissDropdown)
                    ).weight(1f)
                )

                // The row's IntrinsicSize.Min height limits the row to its children's intrinsic
                // height, which keeps the divider as tall as the icons.
                VerticalDivider()

                // Mirrors the outdent icon but builds its click action with
                // IndentAndDismissDropdown.
                Icon(
                    painter = painterResource(id = QuabeVioTheme.icons.otIndentIcon),
                    contentDescription = null,
                    tint = if (enabled) {
                        QuabeVioTheme.colors.otFormatIconColor
                    } else {
                        QuabeVioTheme.colors.otFormatIconDisabledColor
                    },
                    modifier = Modifier.size(dropdownIconSizeWidth, dropdownIconSizeHeight).clickable(
                        enabled = enabled,
                        onClick = IndentAndDismissDropdown(toolbarStateModel, onDismissDropdown)
                    ).weight(1f)
                )
            }
        },
        modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
    )
}

/**
 * Opens [outwardUrlLink] in an external activity.
 * [onOutwardUrlLinkShown] is called afterwards, whether or not an activity was found.
 */
@Composable
internal fun OutwardLinkIntent(outwardUrlLink: String, onOutwardUrlLinkShown: () -> Unit) {
    // The same context is used to start the activity and to show the error toast.
    val context = LocalContext.current

    // Start an activity with the outgoingUrlLink Intent.
    try {
        // Add http:// to the outwardUrlLink string when it has no http or https scheme.
        val newOutwardUrlLink = if (!outwardUrlLink.startsWith("http://") && !outwardUrlLink.startsWith("https://")) {
            "http://$outwardUrlLink"
        } else {
            outwardUrlLink
        }

        val outgoingLinkIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(newOutwardUrlLink)
            resolveActivity(context.packageManager)
        }

        // If no installed activity handles the intent, this throws ActivityNotFoundException, so
        // the callback below runs only on success.
        context.startActivity(outgoingLinkIntent)
        onOutwardUrlLinkShown()
    } catch (e: ActivityNotFoundException) {
        // The log records the link as passed in, before any scheme was added.
        CoreLogger.LogMessage(message = "ActivityNotFoundException with outwardUrlLink: $outwardUrlLink\n${e.message}\n${e.stackTrace}", category = "note_editor", verbosity = Log.INFO)
        Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
        // The callback runs on the failure path as well, so the caller is told the attempt
        // finished either way.
        onOutwardUrlLinkShown()
    }
}
