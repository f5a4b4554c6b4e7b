package quabevio.melvovio.fragments.annotations.models.dataModels

import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.NoteIconsRepo
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.Annotation
import unnamed.AnnotationManager
import unnamed.LibraryProduct

/** Item for the main view to show annotations
 * @property [otAnnotation] base level annotation
 * @property [shortDescription] short description to show
 * @property [goToBookTitle] tracks the go to book title if it is there
 * @property [isBookDownloaded] indicates TRUE if the book is downloaded or FALSE if it is not
 * @property [associatedDoc] the associated book
 * */
data class AnnotationItem(
    val otAnnotation: Annotation,
    val shortDescription: String,
    val goToBookTitle: String?,
    val isBookDownloaded: Boolean,
    val associatedDoc: LibraryProduct?,
    val imageDrawable: MutableStateFlow<Int>,
    val editSelected: MutableStateFlow<Boolean> = MutableStateFlow(false)
) {
    companion object {
        /**
         * Returns null when the annotation cannot be loaded for this id; otherwise builds the item
         * with its description, book title, download state and icon.
         */
        fun createFromAnnotationId(annoId: Long): AnnotationItem? {
            AnnotationManager.getInstance().loadAnnotation(annoId)?.let { annotation ->
                val (isDownloaded, associatedDoc) = AnnotationsRepo.isAnnotationDocumentDownloaded(annotation)
                return AnnotationItem(
                    annotation,
                    AnnotationsRepo.getShortDescription(annotation),
                    AnnotationsRepo.getGoToBookTitle(annotation),
                    isDownloaded,
                    associatedDoc,
                    MutableStateFlow(NoteIconsRepo.getIconDrawableFromOtAnnotation(annotation))
                )
            } ?: return null
        }
    }
}
