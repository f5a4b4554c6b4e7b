/*
 * Pairs a list of audiobook download items with one Resource2.
 */
package quabevio.melvovio.fragments.library.models

data class ManageAudioData(val audioBookItems: List<AudioBookDownloadItem>, val resource: Resource2)
