/*
 * Tests that build Bible HTML pages into .otpub and .epub packages and then read the generated
 * SQLite indexes back out of the zip. Each index check goes through the rows helper. It copies one
 * index database out of the package, opens it with PooledSqliteDatabase and returns the first
 * column of a query. The last test instead drives the search index's location table against a
 * stream that only counts bytes.
 */
package core.otEPubBuilder.builder;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import core.otEPubBuilder.docBuilder.OccurrenceNumbersAndBookChapterVerseConvertorBuilder;

import stubserver.StubServer;

import unnamed.AppServices;
import unnamed.ElementList;
import unnamed.FileDirectory;
import unnamed.FileEntry2;
import unnamed.OtString;
import unnamed.PooledSqliteDatabase;
import unnamed.SortableVerseReference;
import unnamed.SqliteRowReader;
import unnamed.WritableStream;

/** The ePub builder on the app's host, with the stand-in store: a Bible's page in, an .otpub with its indexes out. */
@RunWith(AndroidJUnit4.class)
public class otPubBuilderTest
{
    @Before
    public void server()
    {
        // Runs before every test, so each build starts with the server already started.
        StubServer.start();
    }

    @Test
    public void buildsABibleIntoAnOtpubWhoseIndexesHoldItsVersesAndDictionaryWords() throws Exception
    {
        otPubBuilder.BuildHTMLIntoOTPub("<p><span data-verse=\"19.23.1\">The LORD is my <a data-dict=\"shepherd\" data-dict-loc-id=\"1\">shepherd</a>;"
                + " I shall not want.</span> <span data-verse=\"19.23.2\">He maketh me to lie down in green pastures.</span></p>", "Psalms", 16615L, true, false, null);
        // The build is expected to leave its package in the app's temporary folder, named after
        // the 16615 identifier passed in.
        File otpub = new File(((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).dir, "otPubTest_16615.otpub");
        // The query joins book, chapter and verse with dots, so each row can be compared directly
        // with a data-verse attribute such as 19.23.1.
        assertEquals(Arrays.asList("19.23.1", "19.23.2"), rows(otpub, "VerseIndex.sqlite", "select book || '.' || chapter || '.' || verse from verse_index"));
        // Only the one data-dict link is expected in the dictionary index, which gives a single
        // row.
        assertEquals(Arrays.asList("shepherd"), rows(otpub, "DictionaryIndex.sqlite", "select word from dictionary_index"));
    }

    /** A word in capitals at two places gets its reduced-case form (LORD: Lord) at both. */
    @Test
    public void aWordInCapitalsAtTwoPlacesGetsItsReducedCaseFormAtBoth() throws Exception
    {
        otPubBuilder.BuildHTMLIntoOTPub("<p><span data-verse=\"19.23.1\">The <a data-dict=\"LORD\" data-dict-loc-id=\"1\">LORD</a> is my shepherd;</span>"
                + " <span data-verse=\"19.23.6\">I will dwell in the house of the <a data-dict=\"LORD\" data-dict-loc-id=\"2\">LORD</a> for ever.</span></p>", "Psalms", 16615L, true, false, null);
        File otpub = new File(((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).dir, "otPubTest_16615.otpub");
        // The filter matches only the reduced form, so getting two rows shows that both
        // occurrences were rewritten, not just one.
        assertEquals(Arrays.asList("Lord", "Lord"), rows(otpub, "DictionaryIndex.sqlite", "select word from dictionary_index where word = 'Lord'"));
    }

    /** An ePub whose zip lists its folders as entries of their own, as zip tools write them by default. */
    @Test
    public void buildsAnEPubWhoseZipListsItsFolders() throws Exception
    {
        ElementList pages = new ElementList();
        pages.add(new OtString("<p><span data-verse=\"19.23.1\">The LORD is my shepherd; I shall not want.</span></p>"));
        File epub = otPubBuilder.BuildEPubFromHTMLStrings(pages, "Psalms", 16615L, true).getFile();
        File withFolders = new File(epub.getParentFile(), "otPubFolders_16615.epub");
        try (ZipFile in = new ZipFile(epub); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(withFolders)))
        {
            Set<String> folders = new HashSet<>();
            for (ZipEntry entry : Collections.list(in.entries()))
            {
                String name = entry.getName();
                // Each slash marks a folder prefix. For example, OEBPS/indexes/x.sqlite yields
                // OEBPS/ and then OEBPS/indexes/. The set writes each folder entry once, ahead of
                // the first file inside it.
                for (int slash = name.indexOf('/'); slash >= 0; slash = name.indexOf('/', slash + 1))
                    if (folders.add(name.substring(0, slash + 1)))
                        out.putNextEntry(new ZipEntry(name.substring(0, slash + 1)));
                out.putNextEntry(new ZipEntry(name));
                // The entry's bytes are copied unchanged, so only the added folder entries differ
                // from the built ePub.
                in.getInputStream(entry).transferTo(out);
            }
        }
        // The .otpub is expected beside the input, under the input's base name.
        otPubBuilder.BuildOTPub(new FileEntry2(withFolders), false, null);
        File otpub = new File(epub.getParentFile(), "otPubFolders_16615.otpub");
        assertEquals(Arrays.asList("19.23.1"), rows(otpub, "VerseIndex.sqlite", "select book || '.' || chapter || '.' || verse from verse_index"));
    }

    /** A build error reaches a caller that gives no delegate, instead of an opened Book of the half-built folder. */
    @Test(expected = otEPubBuilderException.class)
    public void aBlankPageFailsTheBuildOfACallerWithNoDelegate()
    {
        // An empty page is expected to throw otEPubBuilderException, because no delegate is given
        // to receive the error.
        otPubBuilder.BuildHTMLIntoOTPub("", "Psalms", 16615L, true, false, null);
    }

    /** The search index's table of verse locations returns the count of the bytes that it writes. */
    @Test
    public void verseLocationsOfTheSearchIndexCountTheBytesWritten()
    {
        OccurrenceNumbersAndBookChapterVerseConvertorBuilder locations = new OccurrenceNumbersAndBookChapterVerseConvertorBuilder();
        for (int verse = 1; verse <= 6; verse++)
        {
            SortableVerseReference location = new SortableVerseReference(19, 23, verse);
            location.primaryIndex = 1;
            // The indexes and tiebreak grow with the verse number, so the six references stay
            // distinct and in order.
            location.secondaryIndex = 60 * verse;
            location.tiebreak = 12 * verse;
            locations.add(location);
        }
        locations.setMaxWordOccurrenceNumber(80);
        int[] written = {0};
        // The stream keeps a running total in written. Tell reports that total, and both Write
        // overloads add the full length and claim to have written all of it.
        int returned = locations.writeToFile(new WritableStream()
        {
            public int Tell() { return written[0]; }
            public int Write(byte[] data, int length) { written[0] += length; return length; }
            public int Write(byte[] data, int index, int length) { written[0] += length; return length; }
            public boolean OpenWriteOnly() { return true; }
            public boolean Close() { return true; }
            public void Dispose() {}
        });
        // The value returned by writeToFile must equal the bytes the stream actually received.
        assertEquals(written[0], returned);
    }

    /** The first column of a query's rows, in an index database of the .otpub. */
    private static List<String> rows(File otpub, String index, String sql) throws Exception
    {
        // The index is copied out of the zip to a temporary file so that SQLite can open it as an
        // ordinary file.
        File copy = File.createTempFile("index", ".sqlite");
        try (ZipFile zip = new ZipFile(otpub))
        {
            Files.copy(zip.getInputStream(zip.getEntry("OEBPS/indexes/" + index)), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PooledSqliteDatabase db = new PooledSqliteDatabase();
        db.Open(new FileEntry2(copy), 1);
        SqliteRowReader reader = (SqliteRowReader) db.rawQuery(sql, null);
        List<String> out = new ArrayList<>();
        while (reader.hasRow())
            out.add(reader.readString(0).value);
        // rawQuery counts the open reader as holding its connection busy, so the reader is
        // disposed before Close.
        reader.Dispose();
        db.Close();
        return out;
    }
}
