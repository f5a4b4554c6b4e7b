/*
 * Backs a screen that picks a new parent category, either for one category or, when that category
 * id finds nothing, for a set of annotations. The constructor looks both up once, builds the first
 * state from them and gives that state a callback. A selection writes through the repositories and
 * then updates the exposed state, and each resume re-reads the category list.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.dataModels.ParentCategory
import quabevio.melvovio.fragments.annotations.models.stateModels.CategoryEditParentCategoryStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.Annotation

class CategoryEditParentCategoryViewModel(val categoryId: Long, val annotationIds: Array<Long>) :
    ViewModel(), DefaultLifecycleObserver {

    private val annotationsInTransit: List<Annotation?>
    private val categoryInTransit: Category2?

    init {
        annotationsInTransit =  annotationIds.map {
            AnnotationsRepo.getOtAnnotationForOtAnnotationId(it)
        }
        categoryInTransit = CategoryRepo.getCategory(categoryId)
    }

    /**
     * Declared below the init block because Kotlin runs initializers in source order, so both
     * in-transit fields are already set when this state reads them.
     */
    private val _categoryEditParentCategoryStateModel =
        MutableStateFlow(
            CategoryEditParentCategoryStateModel(
                parentCategories = CategoryRepo.getCategoryList(),
                onParentCategorySelected = {
                    this.onParentCategorySelected(it)
                },
                // Parent of the edited category, else the first annotation's category, else id 1
                currentParentCategoryId = (if (categoryInTransit != null) categoryInTransit.otCategory.getInt64AtColumnNamed("parent_category_id")
                    else annotationsInTransit.firstOrNull()?.getInt64AtColumnNamed(Annotation.colorColumn())) ?: 1
            )
        )
    val categoryEditParentCategoryStateModel: StateFlow<CategoryEditParentCategoryStateModel> = _categoryEditParentCategoryStateModel.asStateFlow()


    /**
     * A found category takes priority: only it is reparented and the annotations are left alone.
     * Otherwise every annotation that was found is moved, and ids that gave null are skipped.
     */
    private fun onParentCategorySelected(newParentCategory: ParentCategory) {
        if (categoryInTransit != null) {
            CategoryRepo.changeCategoryParent(categoryInTransit.otCategory,  newParentCategory.otCategory.GetObjectId())
        } else {
            annotationsInTransit.forEach {
                it?.let {
                    CategoryRepo.changeAnnotationCategoryParent(newParentCategory.otCategory, it)
                }
            }
        }
        // Only the selected id changes after the writes, so the list stays as loaded until the
        // next resume.
        updateModel(parentCategoryId = newParentCategory.otCategory.GetObjectId())
    }

    private fun reloadData() {
        updateModel(parentCategories = CategoryRepo.getCategoryList())
    }

    /**
     * A null argument keeps that field's current value, so updateModel(parentCategoryId = 5)
     * changes the selection and keeps the list.
     */
    private fun updateModel(parentCategories: List<ParentCategory>? = null, parentCategoryId: Long? = null) {
        _categoryEditParentCategoryStateModel.update {
            it.copy(
                parentCategories = parentCategories ?: it.parentCategories,
                currentParentCategoryId = parentCategoryId ?: it.currentParentCategoryId
            )
        }
    }


    override fun onResume(owner: LifecycleOwner) {
        reloadData()
    }

}
