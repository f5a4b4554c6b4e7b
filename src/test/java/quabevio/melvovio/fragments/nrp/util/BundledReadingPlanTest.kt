/*
 * Runs the template rescan with the application context, then loads template 1001 by id and checks
 * its title and that it holds seven template entries; the checks read the installed template, not
 * the asset itself.
 */
package quabevio.melvovio.fragments.nrp.util

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.ReadingTemplate

/** The reading plan template that ships in assets/readingplans is installed by the template rescan. */
@RunWith(AndroidJUnit4::class)
class BundledReadingPlanTest {

    @Test
    fun theBundledTemplateIsInstalledByTheRescan() {
        NrpUtil.rescanReadingTemplates(ApplicationProvider.getApplicationContext())
        val template = ReadingTemplate.loadById(1001L)
        assertEquals("The Gospel of John in a Week", template?.getTitle()?.value)
        assertEquals(7, template!!.getTemplateCount())
    }
}
