/*
 * Shows a note editor for a bookmark annotation and connects its UI callbacks to a view model.
 * State comes from the view model's viewState into AnnotationNoteEditorScreenContent, and user
 * actions go back through performAction as AnnotationNoteEditorAction values. Whether the sync
 * dialog is open is kept locally in composition, not in the view model. One-off events from the
 * view model are handled in a LaunchedEffect and become toasts, navigation or a share chooser.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import kotlin.math.roundToInt
import unnamed.CalendarDate

/**
 * viewState defaults to a lifecycle-aware collection of the view model's state, so a caller may
 * pass its own state instead.
 */
@Composable
fun AnnotationNoteEditorScreen(
    modifier: Modifier = Modifier,
    bookmarkId: Int,
    viewModel: AnnotationNoteEditorViewModel = hiltViewModel(),
    viewState: AnnotationNoteEditorViewState = viewModel.viewState.collectAsStateWithLifecycle().value,
    onNavigateToPurchaseScreen: () -> Unit,
    onNavigateToBookmarksScreen: () -> Unit,
    isAdfree: Boolean,
) {
    // Survives recomposition. Settings opens the dialog by setting it true, and both dismiss and
    // disconnect set it back to false.
    var showAnnotationNoteSyncDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current

    AnnotationNoteEditorScreenContent(
      modifier = modifier,
      viewState = viewState,
      isAdFree = isAdfree,
      showSyncDialog = showAnnotationNoteSyncDialog,
      onSettingsClick = { showAnnotationNoteSyncDialog = true },
      onDismissSyncDialog = { showAnnotationNoteSyncDialog = false },
      onSetNoteButtonClick = {
         val noteId = viewState.currentNoteAnnotationId
         val noteText = viewState.editingNoteString
         if (noteId != null && noteText != null) {
            // A set request is sent only when both the note id and the edited text are non-null;
            // otherwise the click does nothing.
            viewModel.performAction(AnnotationNoteEditorAction.RequestSetNote(noteId, noteText))
         }
      },
      onDeleteNoteButtonClick = {
         viewModel.performAction(AnnotationNoteEditorAction.RequestRemoveNote)
      },
      onResync = viewModel::requestAddNote,
      onExport = { viewModel.performAction(AnnotationNoteEditorAction.ExportNoteToPNG(context)) },
      onDisconnect = {
         viewModel.performAction(AnnotationNoteEditorAction.DisconnectFromSync)
         showAnnotationNoteSyncDialog = false
      },
      onBackClick = { Triple(viewState.isAnyAnnotationDirty, viewState.takeIf { viewState.isAnyAnnotationDirty }?.currentNoteAnnotationId, viewState.takeIf { viewState.isAnyAnnotationDirty }?.editingNoteString).also { (v1, v2, v3) ->
         viewModel.performAction(AnnotationNoteEditorAction.RequestBackNavigation)
         // The dirty flag, id and text were read before RequestBackNavigation, from the viewState
         // this lambda captured. A save is requested only when the note is synced, dirty, and has
         // both values. For example, if it is synced with id 5 and text "hi" but not dirty,
         // nothing is saved.
         if (viewState.isSynced && v1 == true && v2 != null && v3 != null) {
            viewModel.performAction(AnnotationNoteEditorAction.RequestSetNote(v2, v3))
         }
         // Navigation to bookmarks runs whether or not a save was requested.
         onNavigateToBookmarksScreen()
      } },
      onAction = viewModel::performAction
   )

    // Handle events
    val eventsFlow = viewModel.userGeneratedEvents
    // Keyed on the events object, so handling restarts only if the view model exposes a different
    // one, and stops when the screen leaves composition.
    LaunchedEffect(eventsFlow) {
        for (event in eventsFlow) {
        when (event) {
            is AnnotationNoteEditorEvent.RequestPurchaseDialog -> {
                Log.d("", " MAINSCREEN Navigating to PurchaseScreen")
                // The toast is shown before navigation is handed to the caller.
                Toast.makeText(context, R.string.toast_blocking_purchase, Toast.LENGTH_SHORT).show()
                onNavigateToPurchaseScreen()
            }

            is AnnotationNoteEditorEvent.TextStylingSnackbar -> {
                Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }

            is AnnotationNoteEditorEvent.ExportedUriEvent -> {
                // Shares the exported image by putting its URI in EXTRA_STREAM with a PNG type.
                // The chooser lets the user pick the receiving app.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, event.uri)
                shareIntent.setType("image/png")
                context.startActivity(Intent.createChooser(shareIntent, "Share Note"))
            }

            is AnnotationNoteEditorEvent.ShowSyncDisconnectedDialog -> {
                // TODO Show it here. Will need composable now
            }
        }
        }
    }
}

