/*
 * Pairs an annotation type with a current AnnotationsFABStatesEnum value and the callback used to
 * change it.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum

data class AnnotationsFABStateModel (
    val annotationTypeEnum: AnnotationTypeEnum,
    val state: AnnotationsFABStatesEnum,
    val updateState: (AnnotationsFABStatesEnum) -> Unit
)
