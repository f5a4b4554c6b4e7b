/*
 * Checks SplitWindowRepo and WindowLinkRepo against stored state. The first test writes the tab,
 * the open flag and a position for each orientation through one repo, then reads them back through
 * the same repo and through a new one, so the values must outlive the repo object. A position of
 * -1f is what a never-set position reads as. The second test writes two boolean settings straight
 * through SettingsManager and checks which of them each tab's link flow reports.
 */
package quabevio.melvovio.fragments.split.repo

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import unnamed.SettingsManager

/** The split window's stored state and which link setting each of its tabs follows. */
@RunWith(AndroidJUnit4::class)
class SplitWindowStateTest {

    @Test
    fun tabOpennessAndPositionsAreKeptPerOrientation() = runBlocking {
        val repo = SplitWindowRepo()
        // The defaults before any update are the RESOURCE_GUIDE tab, closed, and -1f for both the
        // portrait and the landscape position.
        assertEquals(SplitWindowDataModel(SplitWindowTabsEnum.RESOURCE_GUIDE, false, -1f, -1f), repo.getSplitWindowData().first())

        repo.updateSplitWindowTab(SplitWindowTabsEnum.NOTES)
        repo.updateSplitWindowOpen(true, "test")
        repo.updateLastPositionPortrait(0.4f)
        // This is read through a fresh SplitWindowRepo, so it passes only if the updates were
        // stored and not just kept in the first instance; landscape is still -1f because only
        // portrait was set.
        assertEquals(SplitWindowDataModel(SplitWindowTabsEnum.NOTES, true, 0.4f, -1f), SplitWindowRepo().getSplitWindowData().first())

        repo.updateLastPositionLandscape(0.7f)
        // Closing the window clears only the open flag; the tab and both stored positions stay as
        // they were.
        repo.updateSplitWindowOpen(false)
        assertEquals(SplitWindowDataModel(SplitWindowTabsEnum.NOTES, false, 0.4f, 0.7f), repo.getSplitWindowData().first())

        // The parallel-reading flag starts false and is kept apart from the split window data
        // model.
        assertFalse(repo.getParallelUserWasReadingLast())
        repo.setParallelUserWasReadingLast(true)
        assertTrue(repo.getParallelUserWasReadingLast())
    }

    @Test
    fun guideAndLookupFollowOneLinkSettingParallelAndNotesTheOther() = runBlocking {
        // The two settings get opposite values, so a repo that swapped which tabs follow which
        // setting would fail these checks.
        SettingsManager.getInstance().saveBool(1364, true, false)
        SettingsManager.getInstance().saveBool(139, false, false)
        val links = WindowLinkRepo()
        assertTrue(links.getWindowLinkSettings(SplitWindowTabsEnum.RESOURCE_GUIDE).first())
        assertTrue(links.getWindowLinkSettings(SplitWindowTabsEnum.LOOKUP).first())
        assertFalse(links.getWindowLinkSettings(SplitWindowTabsEnum.PARALLEL).first())
        assertFalse(links.getWindowLinkSettings(SplitWindowTabsEnum.NOTES).first())
    }
}
