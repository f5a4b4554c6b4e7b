package quabevio.melvovio.fragments.annotations.models.dataModels

import unnamed.AnnotationCategory

/**
 * A category together with its annotation and sub-category counts.
 */
data class Category2(
    val otCategory: AnnotationCategory,
    val annotationCount: Int,
    val subCategoryCount: Int
)
