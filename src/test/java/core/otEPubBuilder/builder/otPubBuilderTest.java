package core.otEPubBuilder.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.otFoundation.application.android.TestGraph;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Book;

/** The ePub builder: HTML in, an opened book out. */
public class otPubBuilderTest
{
    @BeforeClass
    public static void platform() throws Exception
    {
        TestGraph.install();
    }

    @AfterClass
    public static void noPlatform()
    {
        TestGraph.remove();
    }

    @Test
    public void buildsABookFromHtml()
    {
        Book book = otPubBuilder.BuildHTMLIntoOTPub("<h1>Psalm 23</h1><p>The LORD is my shepherd; I shall not want.</p>", "Psalms",
                9001L, false, false, null);
        assertNotNull(book);
        assertTrue(book.isValid());
        assertEquals("Psalms", book.getBookTitle().value);
        assertEquals(9001L, book.GetProductId());
    }
}
