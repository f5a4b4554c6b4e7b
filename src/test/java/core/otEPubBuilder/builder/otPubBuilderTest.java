package core.otEPubBuilder.builder;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

import unnamed.AppServices;
import unnamed.FileDirectory;
import unnamed.FileEntry2;
import unnamed.SqliteDatabase2;
import unnamed.SqliteRowReader;

/** The ePub builder on the app's host, with the stand-in store: a Bible's page in, an .otpub with its indexes out. */
@RunWith(AndroidJUnit4.class)
public class otPubBuilderTest
{
    @Before
    public void server()
    {
        StubServer.start();
    }

    @Test
    public void buildsABibleIntoAnOtpubWhoseIndexesHoldItsVersesAndDictionaryWords() throws Exception
    {
        otPubBuilder.BuildHTMLIntoOTPub("<p><span data-verse=\"19.23.1\">The LORD is my <a data-dict=\"shepherd\" data-dict-loc-id=\"1\">shepherd</a>;"
                + " I shall not want.</span> <span data-verse=\"19.23.2\">He maketh me to lie down in green pastures.</span></p>", "Psalms", 16615L, true, false, null);
        File otpub = new File(((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).dir, "otPubTest_16615.otpub");
        assertEquals(Arrays.asList("19.23.1", "19.23.2"), rows(otpub, "VerseIndex.sqlite", "select book || '.' || chapter || '.' || verse from verse_index"));
        assertEquals(Arrays.asList("shepherd"), rows(otpub, "DictionaryIndex.sqlite", "select word from dictionary_index"));
    }

    /** The first column of a query's rows, in an index database of the .otpub. */
    private static List<String> rows(File otpub, String index, String sql) throws Exception
    {
        File copy = File.createTempFile("index", ".sqlite");
        try (ZipFile zip = new ZipFile(otpub))
        {
            Files.copy(zip.getInputStream(zip.getEntry("OEBPS/indexes/" + index)), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SqliteDatabase2 db = new SqliteDatabase2();
        db.Open(new FileEntry2(copy), 1);
        SqliteRowReader reader = (SqliteRowReader) db.rawQuery(sql, null);
        List<String> out = new ArrayList<>();
        while (reader.hasRow())
            out.add(reader.readString(0).value);
        reader.Dispose();
        db.Close();
        return out;
    }
}
