/*
 * Drives DisplaySettingsViewModel directly and reads the results back, either from the flows in
 * its state or from the font size SettingsManager stores. One test changes theme, scrolling and
 * font face; the other steps the font size and checks its limits.
 */
package quabevio.melvovio.fragments.displaySettings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otFoundation.font.otFontManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.displaySettings.viewModels.DisplaySettingsViewModel
import quabevio.melvovio.util.ReadingModeThemeEnum
import unnamed.SettingsManager

/** The quick display settings, called as their screen calls its view model. */
@RunWith(AndroidJUnit4::class)
class DisplaySettingsTest {

    private fun fontSize() = SettingsManager.getInstance().readFont(110, otFontManager.Instance().GetDefaultFont()).size

    @Test
    fun themeScrollingAndFontChangesReachTheSettingsTheScreenShows() {
        val model = DisplaySettingsViewModel(ApplicationProvider.getApplicationContext<Application>())
        // The state is captured once and its flows are read after each setter, so the setters must
        // update these same flows rather than swap in a new state object.
        val state = model.displaySettingsStateFlow.value

        model.setTheme(ReadingModeThemeEnum.NIGHT_THEME)
        assertEquals(ReadingModeThemeEnum.NIGHT_THEME, runBlocking { state.activeTheme.first() })

        model.setVerticalScrolling(false)
        assertFalse(runBlocking { state.verticalScrolling.first() })
        model.setVerticalScrolling(true)
        assertTrue(runBlocking { state.verticalScrolling.first() })

        val faces = model.displaySettingsStateFlow.value.availableFontFaces
        assertTrue(faces.isNotEmpty())
        model.setFontFace(faces.last())
        // Faces are compared by displayName, not by object identity.
        assertEquals(faces.last().displayName, runBlocking { state.fontFace.first() }.displayName)
    }

    @Test
    fun fontSizeStepsByTwoWithinEightToFiftyTwo() {
        val model = DisplaySettingsViewModel(ApplicationProvider.getApplicationContext<Application>())
        val start = fontSize()
        model.increaseFontSize()
        // This needs the starting size to be at most 50, or the increase would be clamped.
        assertEquals(start + 2, fontSize())
        model.decreaseFontSize()
        assertEquals(start, fontSize())

        // Thirty steps of two cover 60 points, more than the 44 between 8 and 52. Whatever the
        // starting size, the increases end clamped at 52 and the decreases at 8.
        repeat(30) { model.increaseFontSize() }
        assertEquals(52, fontSize())
        repeat(30) { model.decreaseFontSize() }
        assertEquals(8, fontSize())
    }
}
