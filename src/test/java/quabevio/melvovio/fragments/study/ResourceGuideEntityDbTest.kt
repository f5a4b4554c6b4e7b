/*
 * Covers the study center's resource guide from download to display, plus two of its data paths.
 * The first test starts the main activity through the launcher, triggers the entity database
 * download, waits for the file, then polls entitiesShown until entities appear. entitiesShown
 * builds a location query for Psalms 23 and takes the first non-null section map from
 * RelatedContentRepo. The same test renders ResourceGuide in Compose to check the People header
 * toggle. The other tests run RelatedContentSource on a temporary SQLite file, and run the repo's
 * retry path with a query whose sections never load.
 */
package quabevio.melvovio.fragments.study

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.location.otVerseLocation
import core.otBook.util.otLocationRange
import core.otRelatedContent.entity.RCEntity
import core.otRelatedContent.entity.RCEntityDatabase
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.query.RCBibleInfoQueryLocation
import core.otRelatedContent.query.RCUserConfigQuery
import core.otRelatedContent.results.IRCSection
import kotlinx.coroutines.flow.count
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.activities.QuabeVioActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.study.repos.IRGLoadMoreSectionBroadcaster
import quabevio.melvovio.fragments.study.repos.IRGLoadMoreSectionListener
import quabevio.melvovio.fragments.study.repos.RelatedContentRepo
import quabevio.melvovio.fragments.study.viewModels.EntityDbViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryWindowType
import quabevio.melvovio.fragments.study.views.ResourceGuide
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import stubserver.StubServer
import unnamed.CancelToken
import unnamed.ChapterIndex
import unnamed.CollectionsDao
import unnamed.ComparableObject
import unnamed.FileEntry2
import unnamed.ObjectArray
import unnamed.RelatedContentSource
import java.io.File
import java.time.Duration

/** The study center's resource guide on the entity database (product 17530) that its DOWNLOAD fetches. */
@RunWith(AndroidJUnit4::class)
class ResourceGuideEntityDbTest {
    /**
     * An empty compose rule launches no activity; the test sets its own content on a
     * ComponentActivity and uses the rule only to find nodes and wait.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun server() {
        // The stub server is started before each test, since both downloads and the store depend
        // on it.
        StubServer.start()
    }

    /** The entity titles that the resource guide's sections show for Psalms 23:[from]-[to]. */
    private fun entitiesShown(from: Int, to: Int): List<String> {
        // Book 19, chapter 23, verses from..to form the location; the query is rebuilt on every
        // call, so each poll runs a fresh load.
        val query = RCUserConfigQuery()
        query.SetLocation(RCBibleInfoQueryLocation(ChapterIndex.getInstance(), otVerseLocation(19, 23, from), otVerseLocation(19, 23, to)))
        // A no-op broadcaster: entitiesShown never retries a failed load.
        val broadcaster = object : IRGLoadMoreSectionBroadcaster {
            override fun setLoadSectionListener(listener: IRGLoadMoreSectionListener) {}
            override fun onLoadSection(section: IRCSection) {}
        }
        // filterNotNull skips the null values the repo sends while loading, and first() takes the
        // first real map; runBlocking holds the test thread until it arrives.
        val sections = runBlocking { RelatedContentRepo().getSectionMap(query, broadcaster).filterNotNull().first() }
        // Items of all sections are merged, only RCEntity items are kept, and their titles are
        // sorted, so neither the order of sections nor the order within them affects the result.
        return sections.values.flatten().filterIsInstance<RCEntity>().map { it.GetTitle() }.sorted()
    }

    /** The main activity, started by the launcher once its start work is done (DOWNLOAD's callback looks it up). */
    private fun startMainActivity(): QuabeVioMainActivity {
        val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            assertTrue("the launcher started nothing", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // nextStartedActivity stays null until the launcher starts something; continue loops
            // back, and the deadline check fails the test after 60 seconds.
            val intent = shadowOf(launcher).nextStartedActivity ?: continue
            // The launcher's own intent is passed so the main activity is created with the same
            // extras it would get in the app.
            return Robolectric.buildActivity(QuabeVioMainActivity::class.java, intent).setup().get()
        }
    }

    @Test
    fun downloadFetchesTheDatabaseAndTheGuideShowsTheChaptersEntities() {
        // Precondition: no entity database is installed yet, so the file can only come from the
        // download below.
        assertNull(RCEntityDatabase.GetInstalledFile())
        val main = startMainActivity()
        // on mobile data, the user lets the download use it
        FirstRunUtil.setCanUseMobileData(main, true)
        // the DOWNLOAD button of the study center's "must download" screen
        EntityDbViewModel().entityDbStateModel.value.onDownloadEntityDb()
        // This 30-second deadline covers both the install wait and the wait for entities below.
        val end = System.currentTimeMillis() + 30_000
        while (RCEntityDatabase.GetInstalledFile() == null) {
            assertTrue("the entity database was not installed", System.currentTimeMillis() < end)
            // idle() runs everything already queued on the main looper without moving its clock
            // ahead.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // the installed file is opened as the app's install work goes on
        var shown = entitiesShown(1, 6)
        // The file can exist before it is opened, so empty results are retried until entities show
        // or the shared deadline passes.
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            shown = entitiesShown(1, 6)
        }
        // The titles are sorted, so this is an exact match for the two entities in verses 1-6.
        assertEquals(listOf("David", "Shepherd"), shown)
        // Psalms 23:6 names no entity: the guide has no entities for it
        assertEquals(listOf<String>(), entitiesShown(6, 6))

        // the guide on Psalms 23:1-6, as the study center shows it: its sections have headers, and a tap
        // on People's hides its card, a second tap shows it again
        val guide = RelatedContentPageViewModel(false, "", RelatedContentQueryWindowType.RESOURCE_GUIDE)
        (guide.query as RCUserConfigQuery).SetLocation(RCBibleInfoQueryLocation(ChapterIndex.getInstance(), otVerseLocation(19, 23, 1), otVerseLocation(19, 23, 6)))
        // A plain ComponentActivity hosts the composable, and the compose rule finds its nodes.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The item callback is a no-op, since the test only taps headers.
            ResourceGuide(guide, { _, _, _ -> }, ContainingWindowEnum.SPLIT_WINDOW, rememberNavController())
        }
        // waitUntil polls for up to 20 seconds until the guide's load has put a "David" node on
        // screen.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("David").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("People").performClick()
        // After the first tap on the People header, no node with "David" is left in the tree.
        compose.onAllNodesWithText("David").assertCountEquals(0)
        compose.onNodeWithText("People").performClick()
        compose.onAllNodesWithText("David").assertCountEquals(1)
    }

    /** A video's track on Psalms 23:1-3 is counted and found for Psalms 23:2-6, which it partly overlaps. */
    @Test
    fun aTrackWhoseVersesPartlyOverlapTheVersesAskedIsCountedAndFound() {
        // A new temporary SQLite file for each run, so earlier rows cannot affect the count.
        val db = CollectionsDao(FileEntry2(File.createTempFile("collections", ".sqlite")))
        // Open must succeed before Execute can insert rows.
        assertTrue(db.Open(6))
        // One track, one verse range row with id 1, and one join row linking the track to that
        // range.
        assertTrue(db.Execute("INSERT INTO tracks (id, title, length, url, url_type) VALUES (1, 'The LORD is my shepherd', 60, 'https://video.example/1', 'web');"
            + " INSERT INTO verse_ranges VALUES (1, 1251073, 1251075); INSERT INTO track_verse_ranges (track_id, verse_range_id) VALUES (1, 1)"))
        val source = RelatedContentSource().apply { database = db }
        // The asked range, Psalms 23:2-6, starts inside the stored track's range and ends past it.
        val verses = ObjectArray(otLocationRange::class.java, otLocationRange(otVerseLocation(19, 23, 2), otVerseLocation(19, 23, 6)))
        // javaObjectType gives the boxed Integer class, so the array's element type matches the
        // boxed 13 it holds.
        val videos = ObjectArray(Int::class.javaObjectType, *arrayOf(13))
        // CountContent returns a Long, hence 1L; GetContent must return the same single item.
        assertEquals(1L, source.CountContent(verses, videos))
        assertEquals(1, source.GetContent(verses, videos).length)
    }

    /** A retry loads again a query that is no location query and whose sections failed to load. */
    @Test
    fun retryLoadsAgainALookupWhoseSectionsFailedToLoad() {
        // GetSections always returns null, so every load of this query fails.
        val lookup = object : ComparableObject(), IRCQuery {
            override fun GetSections(token: CancelToken?): ObjectArray? = null
            override fun GetTitle() = "David"
            override fun GetSubtitle(): String? = null
        }
        // Holds the listener the repo registers, so the test can call it as the retry.
        var retry: IRGLoadMoreSectionListener? = null
        val broadcaster = object : IRGLoadMoreSectionBroadcaster {
            override fun setLoadSectionListener(listener: IRGLoadMoreSectionListener) { retry = listener }
            override fun onLoadSection(section: IRCSection) {}
        }
        // each load first sends null (loading); the empty result is retried
        val loads = runBlocking {
            // withTimeoutOrNull gives null if two loading signals do not arrive within 10 seconds,
            // so the assertion fails instead of the test hanging.
            withTimeoutOrNull(10_000) {
                // Each non-null result triggers a reload, the filter keeps only the null loading
                // signals, and take(2) cancels the flow after the second. The count is 2 only if
                // the retry really started a second load.
                RelatedContentRepo().getSectionMap(lookup, broadcaster)
                    .onEach { if (it != null) retry!!.attemptReload() }
                    .filter { it == null }.take(2).count()
            }
        }
        // Two loading signals mean the first load plus exactly one retry.
        assertEquals(2, loads)
    }
}
