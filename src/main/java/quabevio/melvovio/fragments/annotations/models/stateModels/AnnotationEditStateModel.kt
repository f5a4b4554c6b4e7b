/*
 * Bundles one annotation and its verse location, both possibly null, with callbacks for
 * relabelling, downloading its associated document, going to its reference and deleting it.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import core.otBook.location.otVerseLocation

data class AnnotationEditStateModel (
    val annotation: AnnotationItem?,
    val verseLocation: otVerseLocation?,
    val updateAnnotationLabel: (String) -> Unit,
    val downloadAssocDocument: () -> Unit,
    val goToAnnotationReference: () -> Unit,
    val deleteAnnotation: () -> Unit,
)
