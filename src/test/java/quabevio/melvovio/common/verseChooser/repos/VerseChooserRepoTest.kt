package quabevio.melvovio.common.verseChooser.repos

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.util.VerseChooserUtil

/** The chooser's grid/list and shading choices, as the repo stores them and the older util reads them. */
@RunWith(AndroidJUnit4::class)
class VerseChooserRepoTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun gridChoiceIsStoredAsStyleNameAndReadBack() {
        val repo = VerseChooserRepo()
        assertTrue(repo.isCurrentGrid(context))
        repo.setIsGrid(context, false)
        assertEquals("list", VerseChooserUtil.getChooserStyle(context))
        assertFalse(repo.isCurrentGrid(context))
        assertEquals(false, runBlocking { repo.isGrid(context).first() })
    }

    @Test
    fun shadingToggledByTheUtilIsSeenByTheRepo() {
        VerseChooserUtil.toggleShaded(context)
        assertTrue(runBlocking { VerseChooserRepo().isShaded(context).first() })
    }
}
