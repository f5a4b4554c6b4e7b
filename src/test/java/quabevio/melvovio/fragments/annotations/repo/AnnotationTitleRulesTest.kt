package quabevio.melvovio.fragments.annotations.repo

import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.LibraryProduct
import unnamed.OtString

/**
 * The title a note, highlight or saved passage made from a text selection gets: the selected text,
 * cut to 29 characters with an ellipsis when longer.
 */
class AnnotationTitleRulesTest {

    private val doc = LibraryProduct(0L, null)

    @Test
    fun longSelectionIsCutWithAnEllipsis() {
        assertEquals(
            "In the beginning God created \u2026",
            AnnotationsUtil.getAnnotationTitleForTextSelection(doc, OtString("In the beginning God created the heaven and the earth."), false)
        )
        assertEquals("Jesus wept.", AnnotationsUtil.getAnnotationTitleForTextSelection(doc, OtString("Jesus wept."), false))
    }

    @Test
    fun noSelectionGivesAnEmptyTitleWithoutTheBook() {
        assertEquals("", AnnotationsUtil.getAnnotationTitleForTextSelection(doc, null, true))
    }
}
