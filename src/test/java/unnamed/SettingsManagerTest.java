package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings kept in the settings database by id. */
@RunWith(AndroidJUnit4.class)
public class SettingsManagerTest {

    @Test
    public void valuesAreWrittenAndReadBackByIdAndRewritten() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.saveBool(90001, true, false);
        assertTrue(settings.readBool(90001, false));
        settings.saveBool(90001, false, false);
        assertFalse(settings.readBool(90001, true));

        settings.saveString(90002, new OtString("Psalms"), false);
        assertEquals("Psalms", settings.readString(90002, null).value);

        settings.saveInt64(90003, false, 1234567890123L);
        assertEquals(1234567890123L, settings.readInt64(90003, 0));
    }

    @Test
    public void missingIdGivesTheDefault() {
        SettingsManager settings = SettingsManager.getInstance();
        assertFalse(settings.hasValue(90100));
        assertTrue(settings.readBool(90100, true));
        assertEquals(7L, settings.readInt64(90100, 7));
        assertEquals("x", settings.readString(90100, new OtString("x")).value);
        settings.saveBool(90100, false, false);
        assertTrue(settings.hasValue(90100));
    }
}
