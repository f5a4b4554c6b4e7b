/*
 * Holds an AnnotationCategory together with an integer depth as a value.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import unnamed.AnnotationCategory

data class ParentCategory(
    val otCategory: AnnotationCategory,
    val depth: Int,
)
