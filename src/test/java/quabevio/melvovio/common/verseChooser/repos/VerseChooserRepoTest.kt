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

/** The chooser's grid/list and shading choices, as the util stores them and the repo reads them. */
@RunWith(AndroidJUnit4::class)
class VerseChooserRepoTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun listStyleChosenInTheUtilIsReadByTheRepo() {
        val repo = VerseChooserRepo()
        assertTrue(repo.isCurrentGrid(context))
        // Only "grid" and "list" are stored; any other style leaves the choice as it was.
        VerseChooserUtil.setChooserStyle(context, "tiles")
        assertTrue(repo.isCurrentGrid(context))
        VerseChooserUtil.setChooserStyle(context, "list")
        assertFalse(repo.isCurrentGrid(context))
        assertEquals(false, runBlocking { repo.isGrid(context).first() })
    }

    @Test
    fun shadingToggledByTheUtilIsSeenByTheRepo() {
        VerseChooserUtil.toggleShaded(context)
        assertTrue(runBlocking { VerseChooserRepo().isShaded(context).first() })
    }
}
