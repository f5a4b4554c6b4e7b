/*
 * Writes the use-cell-for-audio-downloads flag to LibraryPreferences under
 * use_cell_for_audio_downloads with -1, the same key and argument its getter passes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

private object UseCellForAudioDownloadsSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isOn: Boolean) {
        LibraryPreferences.setBooleanFor(
            R.string.use_cell_for_audio_downloads,
            -1,
            isOn,
            context
        )
    }
}
