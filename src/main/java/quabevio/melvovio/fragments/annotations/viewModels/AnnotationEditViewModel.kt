/*
 * Holds the edit state of one annotation in a StateFlow whose model carries both the data and the
 * callbacks the UI invokes. The annotation is looked up once, at construction, and every callback
 * acts on that captured item, doing nothing when the lookup returned null. Only label changes
 * write back into the flow; download, open and delete act through the repos and singletons.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import core.otBook.location.otVerseLocation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.DownloadManager2

/**
 * [ViewModel] for editing an annotation
 *
 * @param[annotationId] The id of the OtAnnotation (db level) to be edited
 */
class AnnotationEditViewModel(
    annotationId: Long
): ViewModel() {

    private val _annotation: AnnotationItem? = AnnotationsRepo.getAnnotationItemForOtAnnotationId(annotationId)

    private val _editHighlightStateModel: MutableStateFlow<AnnotationEditStateModel>
    val editHighlightStateModel: StateFlow<AnnotationEditStateModel>

    init {
        // This is null when the annotation, its first location or that location's verse is
        // missing, and the model takes the null as it is.
        val verseLocation = _annotation?.otAnnotation?.getFirstLocation()?.verseLocation

        // Saves the new title through the repo first, then sets the same item into the flow again.
        val onLabelChanged: (newLabel: String) -> Unit = { newLabel ->
            _annotation?.let { annotationItem ->
                AnnotationsRepo.updateAnnotationTitle(annotationItem.otAnnotation, newLabel)
                updateEditHighlightStateModel(annotationItem)
            }
        }

        // Collects the product ids of the associated document that are not yet downloaded and
        // hands them to the download manager; nothing happens when there is no associated
        // document.
        val onDownloadMissing: () -> Unit = {
            _annotation?.associatedDoc?.let { doc ->
                val missingHyperlinks = AnnotationsRepo.getUndownloadedProductIds(doc)
                DownloadManager2.getInstance().downloadProducts(missingHyperlinks, true)
            }
        }

        val onOpenDocument: () -> Unit = {
            _annotation?.let { annotationItem ->
                annotationItem.associatedDoc?.let {
                    BibleWebViewRepo.openDocumentInMainWebView(
                        doc = annotationItem.associatedDoc,
                        bookRibbonRange = annotationItem.otAnnotation.firstLocation
                    )
                    // This runs only when an associated document exists. After the document opens
                    // at the annotation's first location, the drawer, the annotations view and the
                    // main popup are each closed.
                    UXEventBus.getDefault().post(CloseDrawerEvent())
                    AnnotationsEventBus.getDefault()?.post(CloseAnnotations())
                    MainViewPopupRepo.closeMainViewPopup()
                }
            }
        }

        // Deletes through the repo without changing the state model.
        val onDelete: () -> Unit = {
            _annotation?.let {annotationItem ->
                AnnotationsRepo.deleteAnnotation(annotationItem.otAnnotation)
            }
        }

        _editHighlightStateModel = MutableStateFlow(
            AnnotationEditStateModel(
                annotation = _annotation,
                verseLocation = verseLocation,
                updateAnnotationLabel = onLabelChanged,
                downloadAssocDocument = onDownloadMissing,
                goToAnnotationReference = onOpenDocument,
                deleteAnnotation = onDelete
            )
        )
        editHighlightStateModel = _editHighlightStateModel.asStateFlow()
    }

    /**
     * A null argument keeps the current value, so a field can be replaced but never cleared; for
     * example, passing only an annotation leaves verseLocation unchanged.
     */
    private fun updateEditHighlightStateModel(
        annotation: AnnotationItem? = null,
        verseLocation: otVerseLocation? = null
    ) {
        _editHighlightStateModel.update {
            it.copy(
                annotation = annotation ?: it.annotation,
                verseLocation = verseLocation ?: it.verseLocation
            )
        }
    }
}
