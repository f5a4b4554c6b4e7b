/*
 * Shares the current note's text as plain text through the system share chooser, with a fixed
 * subject line, and copies the same text to the clipboard before the chooser opens.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Context
import android.content.Intent

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.util.TextUtils

internal class ShareNoteAction(
    private val editStateModel: NoteEditorStateModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val sendIntent =
            Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Bible Verse")
                // The text is the value of the annotation's content column. It is null when that
                // column has no value, and the annotation itself must be non-null or the assertion
                // throws.
                val clearText =
                    editStateModel.annotation!!.otAnnotation
                        .getStringAtColumnNamed("content")
                        ?.value
                putExtra(Intent.EXTRA_TEXT, clearText)
                TextUtils.copyToClipboard(context, clearText)
            }
        // createChooser wraps the send intent, so the user picks a target app on each share.
        context.startActivity(Intent.createChooser(sendIntent, "Share Note"))
    }
}
