/*
 * Reads the use-cell-for-audio-downloads flag from LibraryPreferences under
 * use_cell_for_audio_downloads, passing -1 and false, the same key its setter writes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

private object UseCellForAudioDownloadsGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LibraryPreferences.getBooleanFor(
            R.string.use_cell_for_audio_downloads,
            -1,
            false,
            context
        )
    }
}
