package quabevio.melvovio.fragments.nrp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.loaders.TemplatesForSearchDataLoader
import quabevio.melvovio.testing.await
import stubserver.StubServer
import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver
import unnamed.ReadingPlanTemplate
import unnamed.ReadingTemplate

/** The reading plans as the stand-in server (stubs/server/data/plans.json) answers them. */
@RunWith(AndroidJUnit4::class)
class ReadingPlansServerTest {

    @Before
    fun server() {
        StubServer.start()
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
    fun startingAPlanDownloadsItsTemplate() {
        DownloadCompletionObserver.getInstance().requestDownload(2002)
        val template = await { DailyReadingManager.getInstance().findTemplateById(2002) } as ReadingTemplate
        assertEquals(2002L, template.templateId)
    }
}
