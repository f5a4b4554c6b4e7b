/*
 * Reads and writes annotation categories through the AnnotationManager singleton and wraps them in
 * the Category2 and ParentCategory models. Category 1 acts as the root: getRootCategory,
 * getCategoryList and categories created by getOrCreateCategory all start from it. The id -1
 * stands for no category and returns null without a load. Each write sets columns on the loaded
 * object and then calls Save. The counts in each Category2 are computed fresh on every call from
 * AnnotationsRepo and the child list.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.dataModels.ParentCategory
import com.google.common.collect.Lists
import unnamed.AnnotationManager
import unnamed.AnnotationCategory
import unnamed.Annotation
import unnamed.CategoryTreeBuilder
import unnamed.ElementList
import unnamed.LongValue
import unnamed.OtString

object CategoryRepo {

    private fun getOtCategory(parentId: Long): AnnotationCategory? {
        return AnnotationManager.getInstance().loadCategory(parentId)
    }

    /**
     * Only the annotation is saved here; the category is told about it through notifyChanged but
     * is not itself saved.
     */
    fun changeAnnotationCategoryParent(
        otCategory: AnnotationCategory,
        otAnnotation: Annotation
    ) {
        otCategory.notifyChanged(otAnnotation)
        otAnnotation.Save()
    }

    fun changeCategoryName(
        otCategory: AnnotationCategory,
        name: String
    ) {
        // Blank or whitespace-only names are ignored, so this never clears a name, though
        // createCategory does not go through this check.
        if (!name.isBlank()) {
            otCategory.putStringAtColumnNamed("name", OtString(name))
            otCategory.Save()
        }
    }

    fun changeCategoryParent(
        otCategory: AnnotationCategory,
        parentCategoryId: Long
    ) {
        // Skips the write when a category would become its own parent; any other id, including -1,
        // is stored and saved.
        if (otCategory.GetObjectId() != parentCategoryId) {
            otCategory.putInt64AtColumnNamed("parent_category_id",parentCategoryId)
            otCategory.Save()
        }
    }

    fun createCategory(
        name: String,
        parentCategoryId: Long
    ): AnnotationCategory {
        // The name passes straight to the manager, so an empty name is accepted here, as
        // getOrCreateCategory relies on.
        val otCategory = AnnotationManager.getInstance().createCategory(
            OtString(name)
        )

        // The new category gets its parent, then is saved.
        otCategory.putInt64AtColumnNamed("parent_category_id",parentCategoryId)
        otCategory.Save()
        return otCategory
    }

    /**
     * A null category is ignored.
     */
    fun deleteCategory(otCategory: AnnotationCategory?) {
        if (otCategory != null) {
            AnnotationManager.getInstance().deleteCategory(otCategory)
        }
    }

    /**
     * Whenever category 1 loads, its parent is set to -1 and it is saved again on every call,
     * unless that object's own id is -1.
     */
    fun fixRootCategoryIfNeeded() {
        val otCategory = getOtCategory(1L)
        if (otCategory != null) {
            changeCategoryParent(otCategory, -1L)
        }
    }

    /**
     * An id of -1, or one that does not load, gives null; subCategoryCount falls back to 0 when
     * the child list or its items are null.
     */
    fun getCategory(categoryId: Long): Category2? =
        if (categoryId == -1L) null
        else getOtCategory(categoryId)?.let { otCategory ->
            Category2(
                otCategory = otCategory,
                annotationCount = AnnotationsRepo.getAllAnnotationsInCategory(otCategory),
                subCategoryCount = otCategory.childCategories?.items?.size ?: 0
            )
        }

    /**
     * Flattens the tree under category 1: item i of childList is a category and item i of
     * parentList is its depth as a LongValue. The loop walks childList's size, so parentList must
     * hold at least as many entries.
     */
    fun getCategoryList(): List<ParentCategory> {
        val parentCategories = Lists.newArrayList<ParentCategory>()
        val rootCategory = getOtCategory(1)

        val accessorPath = AnnotationManager.getInstance().let {
            val tableName = AnnotationCategory.TableName()
            CategoryTreeBuilder(
                it,
                tableName
            ).apply {
                database = it
                currentItem = rootCategory
                parentList = ElementList()
                childList = ElementList()
                // rebuildTree runs last inside apply, after the root and both empty lists are in
                // place.
                rebuildTree()
            }
        }

        (0 until accessorPath.childList.items.size).forEach { index ->
            parentCategories.add(
                ParentCategory(
                    otCategory = accessorPath.childList.getItem(index.toLong()) as AnnotationCategory,
                    depth = (accessorPath.parentList.getItem(index.toLong()) as LongValue).value.toInt()
                )
            )
        }

        return parentCategories
    }

    /**
     * The Boolean is true when a new category was made: for -1 or an id that does not load, a
     * blank-named category is created under category 1, so (-1) gives (true, new category) while
     * an existing id gives (false, its Category2).
     */
    fun getOrCreateCategory(categoryId: Long): Pair<Boolean, Category2> {
        val category = getCategory(categoryId)
        return if (categoryId != -1L && category != null) {
            Pair(
                false,
                category
            )
        } else {
            Pair(
                true,
                createCategory(
                    name = "",
                    parentCategoryId = 1
                ).let { otCategory ->
                    Category2(
                        otCategory = otCategory,
                        annotationCount = AnnotationsRepo.getAllAnnotationsInCategory(otCategory),
                        subCategoryCount = otCategory.childCategories?.items?.size ?: 0
                    )
                }
            )
        }
    }

    fun getRootCategory(): Category2 {
        // The !! throws NullPointerException when category 1 cannot be loaded.
        return getOtCategory(1)!!.let { otCategory ->
            Category2(
                otCategory = otCategory,
                annotationCount = AnnotationsRepo.getAllAnnotationsInCategory(otCategory),
                subCategoryCount = otCategory.childCategories?.items?.size ?: 0
            )
        }
    }

    fun loadCategories(
        categoryId: Long,
        annotationTypeId: Int,
        filterByHighlighterId: Long?,
        filterByTagId: Long?,
        searchText: String?
    ): List<Category2> {
        // Lists only direct children, and an id that does not load gives an empty list.
        // annotationCount applies the type, highlighter, tag and search filters, while
        // subCategoryCount counts all children unfiltered.
        val otCategory = getOtCategory(categoryId)
        val categoriesList = Lists.newArrayList<Category2>()
        otCategory?.childCategories?.forEach {
            // Throws ClassCastException for a child that is not an AnnotationCategory; the cast
            // also lets the lines below treat it as one.
            it as AnnotationCategory
            categoriesList.add(
                Category2(
                    otCategory = it,
                    annotationCount = AnnotationsRepo.getAllAnnotationsInCategory(
                        category = it,
                        typeId = annotationTypeId,
                        highlighterId = filterByHighlighterId,
                        tagId = filterByTagId,
                        searchText = searchText
                    ),
                    subCategoryCount = it.childCategories?.items?.size ?: 0
                )
            )
        }

        return categoriesList
    }

    fun loadSubCategoriesFromCategoryId(categoryId: Long): List<AnnotationCategory> {
        // Unlike loadCategories, children of another type are dropped rather than failing, and a
        // category that does not load yields an empty list.
        return getOtCategory(categoryId)?.childCategories?.filterIsInstance<AnnotationCategory>() ?: mutableListOf()
    }

}
