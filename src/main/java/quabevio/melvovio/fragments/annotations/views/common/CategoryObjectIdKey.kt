/*
 * Derives the list key for a category from the object id of its otCategory.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2

internal object CategoryObjectIdKey : Function1<Category2, Any> {
    override fun invoke(category: Category2): Any {
        return category.otCategory.GetObjectId()
    }
}
