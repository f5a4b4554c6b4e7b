package quabevio.melvovio.fragments.annotations.repo

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel

/**
 * Folders (annotation categories) and tags: where a note is filed, how the overview filters and
 * counts by them, and what deleting a folder takes with it.
 */
@RunWith(AndroidJUnit4::class)
class AnnotationFoldersAndTagsTest {

    /** The overview of notes in a folder (or all, -1), optionally by tag, once it has loaded. */
    private fun overview(categoryId: Long, tagId: Long? = null): AnnotationOverviewStateModel {
        val model = AnnotationsOverviewViewModel(tagId, null, AnnotationTypeEnum.NOTES.coreEnumInt, categoryId)
        model.annotationOverviewModel.value.updateSearchText("")
        val deadline = System.currentTimeMillis() + 15_000
        while (model.annotationOverviewModel.value.loading) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("overview did not load")
            Thread.sleep(20)
        }
        return model.annotationOverviewModel.value
    }

    private fun AnnotationOverviewStateModel.ids() = annotations.map { it.annotationId }

    @Test
    fun noteMadeInAFolderIsListedThereCountedAboveAndMovable() {
        val sermons = CategoryRepo.createCategory("Sermons", 1L)
        val lessons = CategoryRepo.createCategory("Lessons", 1L)
        val note = AnnotationsRepo.createAnnotationItem(sermons.GetObjectId(), -1L).otAnnotation
        val id = note.GetObjectId()

        assertTrue(id in overview(sermons.GetObjectId()).ids())
        assertFalse(id in overview(lessons.GetObjectId()).ids())
        // the root lists the folder with the note counted in it
        val listed = overview(1L).categories.first { it.otCategory.GetObjectId() == sermons.GetObjectId() }
        assertEquals(1, listed.annotationCount)

        CategoryRepo.changeAnnotationCategoryParent(lessons, note)
        assertFalse(id in overview(sermons.GetObjectId()).ids())
        assertTrue(id in overview(lessons.GetObjectId()).ids())
    }

    @Test
    fun subfolderNotesCountInTheirParentAndAFolderIsNeverItsOwnParent() {
        val outer = CategoryRepo.createCategory("Outer", 1L)
        val inner = CategoryRepo.createCategory("Inner", outer.GetObjectId())
        AnnotationsRepo.createAnnotationItem(inner.GetObjectId(), -1L)
        AnnotationsRepo.createAnnotationItem(outer.GetObjectId(), -1L)

        val outerListed = CategoryRepo.getCategory(outer.GetObjectId())!!
        assertEquals(2, outerListed.annotationCount)
        assertEquals(1, outerListed.subCategoryCount)

        CategoryRepo.changeCategoryParent(inner, inner.GetObjectId())
        assertEquals(outer.GetObjectId(), inner.getInt64AtColumnNamed("parent_category_id"))
    }

    @Test
    fun deletingAFolderFromTheOverviewDeletesItsNotesAndSubfolders() {
        val outer = CategoryRepo.createCategory("Old series", 1L)
        val inner = CategoryRepo.createCategory("Part one", outer.GetObjectId())
        val note = AnnotationsRepo.createAnnotationItem(inner.GetObjectId(), -1L).otAnnotation

        val root = overview(1L)
        root.deleteCategory(root.categories.first { it.otCategory.GetObjectId() == outer.GetObjectId() })

        assertNull(AnnotationsRepo.getOtAnnotationForOtAnnotationId(note.GetObjectId()))
        assertNull(CategoryRepo.getCategory(inner.GetObjectId()))
        assertNull(CategoryRepo.getCategory(outer.GetObjectId()))
    }

    @Test
    fun taggedNoteIsListedUnderItsTagUntilTheTagIsRemoved() {
        TagRepo.createTag("Grace")
        val grace = TagRepo.filterAndSortTags("GRA").single()
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        val other = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation

        TagRepo.addTagToAnnotation(note, grace)
        val tagged = overview(-1L, grace.GetObjectId()).ids()
        assertTrue(note.GetObjectId() in tagged)
        assertFalse(other.GetObjectId() in tagged)
        assertTrue(TagRepo.filterAndSortAnnotationTagSelections(note, "").single { it.tag.GetObjectId() == grace.GetObjectId() }.isChecked.value)

        TagRepo.removeTagFromAnnotation(note, grace)
        assertFalse(note.GetObjectId() in overview(-1L, grace.GetObjectId()).ids())
    }
}
