/*
 * Draws a book's section header from a map entry of product id to lazy annotations; only the key
 * is used, and the annotation list is ignored.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy

class RibbonsBookHeader(
    private val book: Map.Entry<Long, List<AnnotationItemLazy>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DocumentHeader(productId = book.key)
    }
}
