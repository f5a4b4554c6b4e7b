package quabevio.melvovio.fragments.nrp

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.loaders.TemplatesForSearchDataLoader
import stubserver.StubServer
import unnamed.DailyReadingAssignment
import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver
import unnamed.OtString
import unnamed.ReadingPlan2
import unnamed.ReadingPlanTemplate
import unnamed.ReadingTemplate
import unnamed.TemplateDay

/** The reading plans as the stand-in server (stubs/server/data/plans.json) answers them. */
@RunWith(AndroidJUnit4::class)
class ReadingPlansServerTest {

    @Before
    fun server() {
        StubServer.start()
    }

    private fun <T> await(what: () -> T?): T {
        repeat(300) {
            what()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun featuredListShowsThePlans() {
        FeaturedTemplatesData.reload()
        val sections = await { FeaturedTemplatesData.rootElements }
        assertEquals(listOf("Featured Plans", "Beginnings", "Gospels and Psalms"), sections.map { it.title })
        assertEquals(listOf("In the Beginning", "Meet the Word"), sections[0].elements.map { it.title })
    }

    @Test
    fun searchFindsAPlanByTitleAndNothingForNoMatch() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals(listOf("Meet the Word"), TemplatesForSearchDataLoader(context, "the word").loadInBackground()!!.elements.map { it.title })
        assertEquals(emptyList<String>(), TemplatesForSearchDataLoader(context, "zebra").loadInBackground()!!.elements.map { it.title })
    }

    @Test
    fun detailsGiveTheTemplateAndItsRelatedPlans() {
        val details = TemplateDetailsData(ReadingPlanTemplate.fetchTemplate(10, 2002))
        assertEquals("Meet the Word", details.details.title)
        assertEquals("Public Domain Texts", details.details.publisher)
        assertEquals(listOf("Light and Life"), details.relatedList.map { it.title })
    }

    @Test
    fun startingAPlanDownloadsItsTemplateAndTodaysReadingIsItsFirstPassage() {
        DownloadCompletionObserver.getInstance().requestDownload(2002)
        val template = await { DailyReadingManager.getInstance().findTemplateById(2002) } as ReadingTemplate
        assertEquals(2, template.templateCount)
        val plan = ReadingPlan2.create(OtString("Meet the Word"), template)
        assertNotNull(plan)
        val today = template.dayNumberIds.get(0L) as TemplateDay
        assertEquals("John 1:1-51", (today.assignments.get(0L) as DailyReadingAssignment).getReferenceText(false))
    }
}
