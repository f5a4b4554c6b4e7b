/*
 * Calls validate on one shared EmailValidator with addresses that must pass and strings that must
 * fail.
 */
package quabevio.melvovio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The address check that gates a password reset request on the login screen. */
public class EmailValidatorTest {

    private final EmailValidator validator = new EmailValidator();

    @Test
    public void acceptsAddressesWithLocalPartAndDottedDomain() {
        assertTrue(validator.validate("reader@example.com"));
        assertTrue(validator.validate("first.last+notes@mail.example.org"));
    }

    @Test
    public void refusesTextThatIsNoAddress() {
        assertFalse(validator.validate(""));
        assertFalse(validator.validate(null));
        // A domain without a dot fails, so a bare host name is not enough; a doubled @, a missing
        // @, a space, empty text and null fail as well.
        assertFalse(validator.validate("reader@localhost"));
        assertFalse(validator.validate("reader.example.com"));
        assertFalse(validator.validate("reader@@example.com"));
        assertFalse(validator.validate("reader @example.com"));
    }
}
