/*
 * Checks that bundled raw resources and assets come in the formats the app's own readers accept.
 * Each test loads one file and hands it to the production parser, audio extractor, database opener
 * or stylesheet, then asserts on the result. The tests share only the application context and the
 * raw helper, which reads a whole raw resource into memory. The migration test also creates its
 * database file in the settings directory and gives it a bare schema before the entity database
 * opens it.
 */
package quabevio.melvovio

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.extractor.wav.WavExtractor
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.melvovio.bible.services.UnBundleService
import core.otRelatedContent.entity.RCEntityDatabase
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.study.views.TransformerSingleton
import quabevio.melvovio.fragments.study.views.loadHtmlTextFragment
import quabevio.melvovio.store.util.StoreUtils
import unnamed.ScriptTask
import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.SqliteDataContext

/** The raw files and assets take the formats their readers in the code parse. */
@RunWith(AndroidJUnit4::class)
class RawResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Reads the whole resource into a byte array. The use block closes the stream even if reading
     * throws, and an unknown id throws from openRawResource.
     */
    private fun raw(id: Int) = context.resources.openRawResource(id).use { it.readBytes() }

    @Test
    fun giveawayFeedParses() {
        // The feed is decoded with the platform default charset and must be one JSON object
        // holding a "product" object. getJSONObject throws if that key is missing, which fails the
        // test before the parser runs.
        val promotion = JSONObject(String(raw(R.raw.giveaway_feed_with_disclaimer)))
        // Only the fact that a product detail comes back is checked, not any of its fields.
        assertNotNull(StoreUtils.parseProductDetail(promotion.getJSONObject("product"), false))
    }

    @Test
    fun dailyReadingChimeIsWav() {
        val chime = raw(R.raw.audio_daily_reading_chime)
        val source = ByteArrayDataSource(chime)
        // The URI in the data spec only names the resource; ByteArrayDataSource serves the bytes
        // read above. Opening the source has to come before sniff reads from it.
        source.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.audio_daily_reading_chime)))
        // The extractor input starts at position 0 and spans the whole array, so sniff reads the
        // RIFF/WAVE header at the very start of the file.
        assertTrue(WavExtractor().sniff(DefaultExtractorInput(source, 0, chime.size.toLong())))
    }

    @Test
    fun unbundledBookNamesAreWhatTheVerseParserReads() {
        // Unbundling copies the book name lists (and unzips the bundled books); the verse parser's
        // source then reads the list of the device's language from the install folder.
        UnBundleService().onUnBundleResources(context)
        // The expected text is the English list compared as a whole string, so this holds only
        // where the test runs with English as the device language.
        assertEquals(String(raw(R.raw.booknames_en)), ScriptTask(7).invoke_2())
    }

    @Test
    fun entityDatabaseMigrationRuns() {
        // An entity database as related content installs it, with the data model's tables and no
        // version yet: opening it runs the whole migration script and records the version.
        File((AppServices.getSettings() as FileDirectory).dir, "otEntityDatabase.sqlite").createNewFile()
        val installed = SqliteDataContext(RCEntityDatabase.GetInstalledFile())
        // Each step is asserted, so a failed open or schema statement stops the test here rather
        // than later in the migration.
        assertTrue(installed.Open(2))
        assertTrue(installed.Execute("CREATE TABLE entities(identifier INTEGER PRIMARY KEY, title TEXT, caption TEXT, entity_type_id INTEGER)"))
        assertTrue(installed.Execute("CREATE VIRTUAL TABLE verse_ranges USING rtree(rowid, start, end)"))
        assertTrue(installed.Execute("PRAGMA user_version=0"))
        // The connection is released before openDatabase opens the same file again.
        installed.Dispose()
        val db = RCEntityDatabase.openDatabase()!!
        // Equal versions show that the migration reached the version the database expects.
        assertEquals(db.GetExpectedVersion(), db.GetCurrentVersion())
        // The entity_type_id index exists only once the script has run. sqlite_master holds one
        // row per named schema object, so the count is either 0 or 1.
        assertEquals(1L, db.Query<Long>("SELECT count(*) FROM sqlite_master WHERE name = 'entities_entity_type_id'", SqliteDataContext.ScalarInt64))
    }

    @Test
    fun fragmentsStylesheetMarksVerseNumbersAndRedLetters() {
        val out = StringWriter()
        // The shared transformer comes from the app's stylesheet, and the !! fails the test if
        // none can be made for this context.
        TransformerSingleton.intance.getTransformer(context)!!.transform(
            StreamSource(StringReader("<div><span class=\"vnum\">16</span><span class=\"woj\">For God so loved</span></div>")),
            StreamResult(out))
        // The output is passed as the assertion message, so a failure shows what the stylesheet
        // actually produced.
        assertTrue(out.toString(), out.toString().contains("<vnum>16</vnum><red>For God so loved</red>"))
        // The verse number and the text that follows it join with no space between them: "16" and
        // "For God so loved" become "16For God so loved".
        assertEquals("16For God so loved", loadHtmlTextFragment("<p><span class=\"vnum\">16</span>For God so loved</p>", context).toString())
    }
}
