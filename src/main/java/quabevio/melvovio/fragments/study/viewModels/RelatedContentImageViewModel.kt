/*
 * Takes the current related-content item for a window type and decodes it into a bitmap once at
 * construction if it is a media item. It exposes that bitmap as a StateFlow and pops the item from
 * the repo when the view model is cleared.
 */
package quabevio.melvovio.fragments.study.viewModels

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import core.otRelatedContent.items.IMediaItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.InputStreamAdapter

class RelatedContentImageViewModel(private val relatedContentQueryWindowType: RelatedContentQueryWindowType): ViewModel() {

    val mediaItem: IMediaItem? = RelatedContentQueryRepo.getCurrentItem(relatedContentQueryWindowType) as? IMediaItem
    /**
     * initializeBitmap depends on mediaItem, which is declared above. The result is null when the
     * item is not an IMediaItem or when BitmapFactory cannot decode the stream.
     */
    private val _bitmap: MutableStateFlow<Bitmap?> = MutableStateFlow(initializeBitmap())
    val bitmap: StateFlow<Bitmap?> = _bitmap.asStateFlow()

    private fun initializeBitmap(): Bitmap? {
        return mediaItem?.let { medItem->
            val buffer = medItem.GetSource().createQuery()
            val stream = InputStreamAdapter(buffer)
            return@let BitmapFactory.decodeStream(stream)
        }
    }

    public override fun onCleared() {
        RelatedContentQueryRepo.popItem(relatedContentQueryWindowType)
    }
}
