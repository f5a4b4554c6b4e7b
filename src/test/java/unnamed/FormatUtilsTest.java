package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import org.junit.Test;

/**
 * The string rules OtString takes from FormatUtils: localized positional formats, leading-number
 * parsing and case-insensitive search; and the text that JsonValueConverter gives a JSON number.
 */
public class FormatUtilsTest {

    @Test
    public void positionalFormatMapsPortableConversions() {
        // %@ and %u of the shared string tables become %s and %d.
        assertEquals("Ann read 3 of 7 (42.5%)",
                OtString.formatNamedToString("%1$@ read %2$u of %3$d (%4$.1f%%)", "Ann", 3, 7, 42.5));
    }

    @Test
    public void numbersAreReadFromTheLeadingDigits() {
        assertEquals(-42, new OtString("-42abc").toInt());
        assertEquals(0, new OtString("+x").toInt());
        assertEquals(0L, new OtString("0").toLongObject().value);
        assertNull(new OtString("abc").toLongObject());
    }

    @Test
    public void searchIgnoresCaseAndRespectsTheStartIndex() {
        assertEquals(7, FormatUtils.indexOfIgnoreCase(0, "http://EBOOK/1", "ebook"));
        assertEquals(-1, FormatUtils.indexOfIgnoreCase(8, "http://EBOOK/1", "ebook"));
        assertEquals(-1, FormatUtils.indexOfIgnoreCase(0, "ebo", "ebook"));
    }

    @Test
    public void jsonNumberTextKeepsItsDecimalPointInACommaLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("3.5", JsonValueConverter.toStringValue(3.5));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
