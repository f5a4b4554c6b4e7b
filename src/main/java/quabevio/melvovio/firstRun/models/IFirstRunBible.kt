/*
 * Shared by the built-in and store bibles; the MutableState fields drive the Compose selection and
 * download UI.
 */
package quabevio.melvovio.firstRun.models

import androidx.compose.runtime.MutableState

interface IFirstRunBible {
    val allowDeselect: Boolean
    var wasRemoved: Boolean
    val productId: Long
    val title: String
    val getThumbnailData: Any
    val relatedTextProducts: List<Long>
    val isAudio: Boolean

    val downloadProgress: MutableState<Float>
    val isDownloading: MutableState<Boolean>
    val isSelected: MutableState<Boolean>
}
