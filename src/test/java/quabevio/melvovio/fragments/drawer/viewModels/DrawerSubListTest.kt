package quabevio.melvovio.fragments.drawer.viewModels

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.drawer.events.DrawerSubListQuerySet
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum

/** The drawer's sub-list under the annotation list that the user opened last. */
@RunWith(AndroidJUnit4::class)
class DrawerSubListTest {

    @Test
    fun aListLeftWhileItLoadedAddsNoRowsToTheListOpenedAfterIt() {
        AnnotationsRepo.createAnnotationItem(-1L, -1L)
        val drawer = DrawerViewModel()
        drawer.onNotesClicked()
        // the notes load takes the sub-list's lock only after the user has opened Highlights
        val subListLock = DrawerViewModel::class.java.getDeclaredField("_subList").apply { isAccessible = true }.get(drawer)!!
        synchronized(subListLock) {
            drawer.onEvent(DrawerSubListQuerySet(DrawerItemsEnum.NOTES, 6, null, null, null))
            drawer.onHighlightsClicked()
        }
        val end = System.currentTimeMillis() + 3_000
        while (drawer.subList.value.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf<String?>(), drawer.subList.value.map { it.title })
    }
}
