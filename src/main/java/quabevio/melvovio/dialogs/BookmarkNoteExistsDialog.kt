package quabevio.melvovio.dialogs

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import unnamed.Annotation

/**
 * Shows a dialog informing the user there is already a saved passage at this location and asks whether to edit the
 * existing one or create a new one.
 */
class BookmarkNoteExistsDialog {

    fun showBookmarkNoteExistsDialog(
        context: Context,
        bookmark: Annotation,
        callback: Callback
    ) {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent because the dialog supplies its own container, so the layout
        // is not attached to any view here.
        val view = inflater.inflate(R.layout.dialog_bookmark_exists, null)

        val location = bookmark.getVerseLocation()
        // A bookmark may have no verse location; the message then falls back to "this location"
        // instead of a passage reference.
        val message = if (location != null) {
            String.format(
                "There is already a saved passage ('%s') at %s. Would you like to edit it or create a new one?",
                bookmark.getTitle(),
                location.toReferenceString(true)
            )
        } else {
            String.format(
                "There is already a saved passage ('%s') at this location. Would you like to edit it or create a new one?",
                bookmark.getTitle()
            )
        }
        (view.findViewById(R.id.content) as BaseTextView).text = message

        // Cancel is the neutral button and only dismisses; no callback runs for it.
        AlertDialog.Builder(context)
            .setView(view)
            .setNeutralButton(R.string.cancel) { di, _ ->
                di.dismiss()
            }
            .setNegativeButton(R.string.edit) { di, _ ->
                di.dismiss()
                // The dialog is dismissed before the callback, and the same bookmark passed in is
                // handed back for editing.
                callback.bookmarkNoteExistsDialogEditPressed(bookmark)
            }
            .setPositiveButton(R.string.annotations_create) { di, _ ->
                di.dismiss()
                // Create passes no bookmark, since a new one is made rather than the existing one
                // changed.
                callback.bookmarkNoteExistsDialogCreatePressed()
            }
            .create()
            .show()
    }

    /**
     * The interface for the class which uses this dialog.
     */
    interface Callback {

        /**
         * Called when the user has pressed the 'Edit' button in the bookmark exists dialog.
         *
         * @param bookmark The bookmark to be edited.
         */
        fun bookmarkNoteExistsDialogEditPressed(bookmark: Annotation)

        /**
         * Called when the user has pressed the 'Create' button in the bookmark exists dialog.
         */
        fun bookmarkNoteExistsDialogCreatePressed()
    }
}
