/*
 * Holds the remaining annotation count and the updater-running flag; null means not yet reported.
 */
package quabevio.melvovio.fragments.help.stateModels

data class AnnotationUpdaterStateModel(
    val annotationsLeftToUpdate: Int?,
    val annotationUpdaterWorking: Boolean?
)
