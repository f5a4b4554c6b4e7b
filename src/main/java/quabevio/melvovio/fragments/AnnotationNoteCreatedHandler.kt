/*
 * Completes note loading for a NoteEditFragment by hiding its spinner. With no annotation it shows
 * the error toast and pops the container. Otherwise, while the fragment is attached to an
 * activity, it refreshes title, applied tag ids, dates and fields.
 */
package quabevio.melvovio.fragments

import android.view.View
import quabevio.melvovio.R

class AnnotationNoteCreatedHandler(private val fragment: NoteEditFragment) {
    operator fun invoke() {
        fragment.mProgressSpinner.visibility = View.GONE
        if (fragment.mAnnotation == null) {
            fragment.mToast.cancel()
            fragment.mToast.setText(R.string.an_error_occured)
            fragment.mToast.show()
            fragment.container?.pop()
            return
        }

        if (!fragment.isDetached && fragment.activity != null) {
            val note = fragment.mAnnotation
            fragment.mTitleView.text = note?.title
            // Read for its side effect only; the result is not used here.
            fragment.getAppliedTagIds()
            fragment.updateDateFields()
            fragment.updateFields()
        }
    }
}
