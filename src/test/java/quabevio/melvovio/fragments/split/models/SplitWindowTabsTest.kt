package quabevio.melvovio.fragments.split.models

import org.junit.Assert.assertEquals
import org.junit.Test

/** Split window state: the tab stored by id comes back as the same tab; an unknown id opens the resource guide. */
class SplitWindowTabsTest {

    @Test
    fun storedTabIdRestoresTheSameTab() {
        for (tab in SplitWindowTabsEnum.getTabList()) {
            assertEquals(tab, SplitWindowTabsEnum.getTabFromId(tab.id))
        }
        assertEquals(4, SplitWindowTabsEnum.getTabList().map { it.id }.toSet().size)
    }

    @Test
    fun unknownTabIdFallsBackToResourceGuide() {
        assertEquals(SplitWindowTabsEnum.RESOURCE_GUIDE, SplitWindowTabsEnum.getTabFromId(-1))
        assertEquals(SplitWindowTabsEnum.RESOURCE_GUIDE, SplitWindowTabsEnum.getTabFromId(99))
    }
}
