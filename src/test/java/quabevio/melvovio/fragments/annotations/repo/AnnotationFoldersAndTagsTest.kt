/*
 * Creates folders, notes and tags through CategoryRepo, AnnotationsRepo, TagRepo and the tag view
 * models, then checks the results through the notes overview and the repos. The overview helper
 * builds an AnnotationsOverviewViewModel for one folder and sets an empty search. It then polls
 * the loading flag, so each check reads a finished list. Tag edits go through
 * AnnotationEditTagsViewModel in single, add-to-several or remove-from-several mode. In single
 * mode a toggle is written at once; in the several modes nothing is written until
 * onConfirmChanges. Folders here hang under id 1, and -1 is passed for a note with no folder and
 * for an overview of all notes.
 */
package quabevio.melvovio.fragments.annotations.repo

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.viewModels.TagCreationOrEditViewModel

/**
 * Folders (annotation categories) and tags: where a note is filed, how the overview filters and
 * counts by them, and what deleting a folder takes with it.
 */
@RunWith(AndroidJUnit4::class)
class AnnotationFoldersAndTagsTest {

    /** The overview of notes in a folder (or all, -1), optionally by tag, once it has loaded. */
    private fun overview(categoryId: Long, tagId: Long? = null): AnnotationOverviewStateModel {
        // A notes overview for one folder, narrowed to the given tag when one is passed.
        val model = AnnotationsOverviewViewModel(tagId, null, AnnotationTypeEnum.NOTES.coreEnumInt, categoryId)
        // An empty search text, so no text filter narrows the folder's list.
        model.annotationOverviewModel.value.updateSearchText("")
        val deadline = System.currentTimeMillis() + 15_000
        // Polls every 20 ms; a load still running after 15 s fails the test instead of hanging it.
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
        // Filed in Sermons; otAnnotation is the stored note whose id the overview lists.
        val note = AnnotationsRepo.createAnnotationItem(sermons.GetObjectId(), -1L).otAnnotation
        val id = note.GetObjectId()

        assertTrue(id in overview(sermons.GetObjectId()).ids())
        assertFalse(id in overview(lessons.GetObjectId()).ids())
        // the root lists the folder with the note counted in it
        val listed = overview(1L).categories.first { it.otCategory.GetObjectId() == sermons.GetObjectId() }
        // The count covers the one note made in Sermons.
        assertEquals(1, listed.annotationCount)

        // Moving the note to Lessons must take it out of Sermons' list and put it into Lessons'.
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
        // The outer folder counts two notes: its own and the one in its subfolder. Its single
        // subfolder is the inner folder.
        assertEquals(2, outerListed.annotationCount)
        assertEquals(1, outerListed.subCategoryCount)

        // A request to make a folder its own parent leaves the stored parent column holding the
        // outer folder's id.
        CategoryRepo.changeCategoryParent(inner, inner.GetObjectId())
        assertEquals(outer.GetObjectId(), inner.getInt64AtColumnNamed("parent_category_id"))
    }

    @Test
    fun deletingAFolderFromTheOverviewDeletesItsNotesAndSubfolders() {
        val outer = CategoryRepo.createCategory("Old series", 1L)
        val inner = CategoryRepo.createCategory("Part one", outer.GetObjectId())
        val note = AnnotationsRepo.createAnnotationItem(inner.GetObjectId(), -1L).otAnnotation

        val root = overview(1L)
        // The folder is deleted as listed at the root. The folder, its subfolder and the
        // subfolder's note must then all be gone, so each of the three lookups returns null.
        root.deleteCategory(root.categories.first { it.otCategory.GetObjectId() == outer.GetObjectId() })

        assertNull(AnnotationsRepo.getOtAnnotationForOtAnnotationId(note.GetObjectId()))
        assertNull(CategoryRepo.getCategory(inner.GetObjectId()))
        assertNull(CategoryRepo.getCategory(outer.GetObjectId()))
    }

    @Test
    fun tagsAreMadeRenamedAndSetOnOneOrSeveralNotes() {
        // -1 opens the editor for a new tag; confirming saves it under the typed name.
        TagCreationOrEditViewModel(-1L).tagCreationOrEditStateModel.value.run {
            updateTagName("Grace")
            onConfirmChanges()
        }
        // The search ignores case: "GRA" finds "Grace", and single() also fails if any other tag
        // matches.
        val grace = TagRepo.filterAndSortTags("GRA").single()
        // Three notes with no folder.
        val (note, other, third) = List(3) { AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation.GetObjectId() }
        fun editTags(mode: AnnotationEditTagsEnum, vararg ids: Long) =
            AnnotationEditTagsViewModel(ids, mode).annotationEditTagsStateModel.value.apply {
                // Finds the tag by its id in the list the view model built for these notes, then
                // checks it.
                onTagToggled(tags.single { it.tag.GetObjectId() == grace.GetObjectId() }, true)
            }
        // Ids of all notes, in any folder, that carry the tag.
        fun tagged() = overview(-1L, grace.GetObjectId()).ids()

        // one note: checking the tag sets it at once
        editTags(AnnotationEditTagsEnum.SINGLE_ANNOTATION, note)
        // Only this test's three notes are compared, so any other tagged notes in the store do not
        // matter.
        assertEquals(listOf(note), tagged().filter { it in listOf(note, other, third) })
        // A fresh single-note editor shows the tag checked, which shows the toggle was saved.
        assertTrue(AnnotationEditTagsViewModel(longArrayOf(note), AnnotationEditTagsEnum.SINGLE_ANNOTATION)
            .annotationEditTagsStateModel.value.tags.single { it.tag.GetObjectId() == grace.GetObjectId() }.isChecked.value)

        // several notes: the checked tags are set on Done
        val several = editTags(AnnotationEditTagsEnum.MULTIPLE_ADD_TAGS, other, third)
        // Before Done, the several-notes toggle has written nothing.
        assertFalse(other in tagged())
        several.onConfirmChanges()
        assertTrue(tagged().containsAll(listOf(note, other, third)))

        TagCreationOrEditViewModel(grace.GetObjectId()).tagCreationOrEditStateModel.value.run {
            updateTagName("Grace upon grace")
            onConfirmChanges()
        }
        // Renaming keeps the tag's id; the new name is found by its middle word.
        assertEquals(grace.GetObjectId(), TagRepo.filterAndSortTags("upon").single().GetObjectId())

        // Remove mode with the tag checked takes it off all three notes on Done.
        editTags(AnnotationEditTagsEnum.MULTIPLE_REMOVE_TAGS, note, other, third).onConfirmChanges()
        assertTrue(tagged().none { it in listOf(note, other, third) })
        // a removed tag can be set again
        editTags(AnnotationEditTagsEnum.SINGLE_ANNOTATION, third)
        assertEquals(listOf(third), tagged().filter { it in listOf(note, other, third) })
    }

    /** Several notes' tag list shows a checked tag still checked after the list reloads for a search. */
    @Test
    fun checkedTagStaysCheckedWhenTheTagListReloads() {
        TagCreationOrEditViewModel(-1L).tagCreationOrEditStateModel.value.run {
            updateTagName("Steadfast")
            onConfirmChanges()
        }
        val steadfast = TagRepo.filterAndSortTags("STEADFAST").single().GetObjectId()
        val notes = LongArray(2) { AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation.GetObjectId() }
        val shown = AnnotationEditTagsViewModel(notes, AnnotationEditTagsEnum.MULTIPLE_ADD_TAGS).annotationEditTagsStateModel
        // The tag is checked before the search, so the test sees whether the checked state
        // survives the rebuilt list.
        shown.value.onTagToggled(shown.value.tags.single { it.tag.GetObjectId() == steadfast }, true)
        val before = shown.value.tags
        shown.value.updateSearchText("stead")
        val deadline = System.currentTimeMillis() + 15_000
        // The first load (all tags) may land after the toggle; wait for the search's own list.
        while ((shown.value.tags === before || shown.value.tags.size != 1) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(shown.value.tags.single().isChecked.value)
    }
}
