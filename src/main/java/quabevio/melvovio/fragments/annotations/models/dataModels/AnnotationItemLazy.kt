/*
 * Holds an annotation id and fills a read-only flow with its item only once loadAnnotationItem is
 * called.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

data class AnnotationItemLazy(val annotationId: Long) {

    private val _annotationItem = MutableStateFlow<AnnotationItem?>(null)
    val annotationItem = _annotationItem.asStateFlow()

    fun loadAnnotationItem() {
        // A null result leaves this check open, so each later call tries again.
        if (_annotationItem.value == null) {
            _annotationItem.value = AnnotationItem.createFromAnnotationId(annotationId)
        }
    }
}
