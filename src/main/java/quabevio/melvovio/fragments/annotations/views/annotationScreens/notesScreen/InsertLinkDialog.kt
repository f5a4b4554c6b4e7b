/*
 * Shows a dialog that lists Bible link selections, one tappable row per entry, and passes the
 * tapped entry to insertBibleLink. The dialog holds no state of its own: the caller supplies the
 * list and both callbacks, so inserting, closing or updating the list after a tap all happen
 * outside this composable. Both the Cancel button and a dismiss request from outside the dialog go
 * to the same onDismiss callback, so the caller cannot tell them apart.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam

/**
 * Rows are built lazily from listOfBibleLinks with no key, so each row is identified by its
 * position in the list. An empty list gives a dialog with no rows, only the Cancel button. The
 * list is read during composition, so it should not be changed while the dialog is on screen
 * unless the caller makes sure that a change causes a recomposition.
 */
@Composable
fun InsertLinkDialog(
        listOfBibleLinks: MutableList<BibleBookSelection>,
        insertBibleLink: (BibleBookSelection) -> Unit,
        onDismiss: () -> Unit
) {
    // No confirm button is supplied, so the only ways out are Cancel, dismissing from outside the
    // dialog, or whatever insertBibleLink does.
    AlertDialog(
            onDismissRequest = onDismiss,
            modifier = Modifier.background(Color.LightGray),
            text = {
                LazyColumn(
                        modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .background(Color.LightGray)
                ) {
                    // Each entry becomes one fixed-height row, 50dp tall, and tapping a row
                    // inserts that link. Tapping a row does not dismiss the dialog, so the caller
                    // decides whether it closes.
                    items(listOfBibleLinks) { link ->
                        Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                        .clickable(
                                                enabled = true,
                                                onClick = {
                                                    insertBibleLink(link)
                                                }
                                        )
                                        .height(50.dp)
                        ) {

                            // The row label is whatever getChapterLink returns for the entry. The
                            // text is fixed black in extra-bold weight on the fixed light gray
                            // background, so unlike the toolbar items it does not follow the
                            // QuabeVioTheme colors.
                            Text(
                                    text = getChapterLink(link),
                                    style = TextStyle(
                                            fontWeight = FontWeight.W800,
                                            fontSize = 16.sp,
                                            color = Color.Black
                                    )
                            )
                        }
                    }
                }
            },
            confirmButton = { },
            dismissButton = {
                Button(onClick = onDismiss) {
                    // The platform's own cancel string is used, so the label follows the device
                    // language without needing an app resource.
                    Text(
                            text = stringResource(android.R.string.cancel),
                            fontSize = 16.sp,
                            style = TextStyle()
                    )
                }
            }
    )
}
