/*
 * Checks the reading plan screens against answers from StubServer: the featured sections, title
 * search, a template's details with its related plans, and starting a plan from its details.
 * Featured data loads asynchronously and is read through await, while the search loader and
 * fetchTemplate are called directly on the test thread. The last test links the details view
 * model's reload, plan creation and the daily reading manager, and it makes the new plan current
 * before asking computeLocation for the first assignment's passage.
 */
package quabevio.melvovio.fragments.nrp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.data.TemplateDetails
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.loaders.TemplatesForSearchDataLoader
import quabevio.melvovio.fragments.nrp.viewmodels.ReadingPlanDetailsViewModel
import quabevio.melvovio.testing.await
import core.otBook.location.otVerseLocation
import stubserver.StubServer
import unnamed.DailyReadingAssignment
import unnamed.DailyReadingManager
import unnamed.ReadingPlanTemplate
import unnamed.WebTextViewProvider

/** The reading plans as the stand-in server (stubs/server/data/plans.json) answers them. */
@RunWith(AndroidJUnit4::class)
class ReadingPlansServerTest {

    @Before
    fun server() {
        // Every test reads its plans from this server, so the server starts before each one.
        StubServer.start()
    }


    @Test
    fun featuredListShowsThePlans() {
        // Reloads the featured data; await then waits for the sections that the reload fills in.
        FeaturedTemplatesData.reload()
        val sections = await { FeaturedTemplatesData.rootElements }
        assertEquals(listOf("Featured Plans", "Beginnings", "Gospels and Psalms"), sections.map { it.title })
        assertEquals(listOf("In the Beginning", "Meet the Word"), sections[0].elements.map { it.title })
    }

    @Test
    fun searchFindsAPlanByTitleAndNothingForNoMatch() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // loadInBackground runs on the test thread. "the word" matches one title, and "zebra"
        // matches none, which gives an empty list rather than null.
        assertEquals(listOf("Meet the Word"), TemplatesForSearchDataLoader(context, "the word").loadInBackground()!!.elements.map { it.title })
        assertEquals(emptyList<String>(), TemplatesForSearchDataLoader(context, "zebra").loadInBackground()!!.elements.map { it.title })
    }

    @Test
    fun detailsGiveTheTemplateAndItsRelatedPlans() {
        // fetchTemplate is given 10 and 2002, and template 2002 comes back as Meet the Word.
        val details = TemplateDetailsData(ReadingPlanTemplate.fetchTemplate(10, 2002))
        assertEquals("Meet the Word", details.details.title)
        assertEquals("Public Domain Texts", details.details.publisher)
        assertEquals(listOf("Light and Life"), details.relatedList.map { it.title })
    }

    @Test
    fun startingAPlanDownloadsItsTemplateAndTodaysReadingOpensTheBibleAtItsPassage() {
        // templateId is set before fragmentOnCreate registers the callback and before reload,
        // whose result arrives through loadFinished.
        val screen = ReadingPlanDetailsViewModel().apply { templateId = 2002 }
        var shown: TemplateDetails? = null
        screen.fragmentOnCreate(object : ReadingPlanDetailsViewModel.Callback {
            override fun loadFinished(result: TemplateDetails) { shown = result }
        })
        screen.reload()
        val details = await { shown }
        assertEquals(2, details.totalDays)
        // My plans and the reminder name a reading by its book abbreviation (bible_abbr_* strings).
        assertEquals("Jn 1:1-51", (details.assignments[0] as DailyReadingAssignment).getReferenceText(false))
        // createReadingPlan suspends, so runBlocking waits for the plan.
        val plan = runBlocking { screen.createReadingPlan("Meet the Word") }!!
        val manager = DailyReadingManager.getInstance()
        // The new plan becomes the manager's current plan before the location of its first
        // assignment is computed: book 43, chapter 1, verse 1, the start of Jn 1:1-51.
        manager.currentPlanId = plan.GetObjectId()
        val location = manager.computeLocation(WebTextViewProvider.getInstance(), details.assignments[0]) as otVerseLocation
        assertEquals(listOf(43, 1, 1), listOf(location.book, location.chapter, location.verse))
    }
}
