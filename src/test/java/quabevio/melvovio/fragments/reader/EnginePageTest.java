/*
 * Reads the engine HTML page as text and checks, with plain substring matches, that it declares
 * each script call the native side builds, each reporting call and each event name. Some calls
 * come from WebScriptCalls builders and others are literal strings. Each is reduced to its dotted
 * function path and matched against the way the page writes its object literals. No JavaScript
 * runs, so the checks depend on the page's exact spacing.
 */
package quabevio.melvovio.fragments.reader;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import unnamed.WebScriptCalls;

/**
 * The reader's engine page (assets/bundled/engine/webTextView.html) defines every function that
 * the core and the reader views call on it, and reports back through the JavaScript interface
 * they register.
 */
public class EnginePageTest {

    private static String page() throws Exception {
        File f = new File("src/main/assets/bundled/engine/webTextView.html");
        // Falls back to one directory up when the tests run from a directory below the module.
        if (!f.exists()) f = new File("../src/main/assets/bundled/engine/webTextView.html");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Each segment of a.b.c is a member of the page's object tree, the last one a function. */
    private static void assertDefined(String page, String call) {
        // Takes the identifier path before the first parenthesis; for example,
        // BiblePlus.TextView.Search.nextSearchHit() gives BiblePlus.TextView.Search.nextSearchHit.
        // A string not shaped like a call fails.
        Matcher m = Pattern.compile("^\\s*([A-Za-z_][A-Za-z0-9_.]*)\\(").matcher(call);
        assertTrue("not a call: " + call, m.find());
        String[] parts = m.group(1).split("\\.");
        if (parts.length == 1) {
            assertTrue(call, page.contains("function " + parts[0] + "("));
            return;
        }
        // For a.b.c the page must contain "var a = {", "b: {" and "c: function (". Each string is
        // searched anywhere in the page, not within its parent object.
        assertTrue(call, page.contains("var " + parts[0] + " = {"));
        for (int i = 1; i < parts.length - 1; i++) {
            assertTrue(call, page.contains(parts[i] + ": {"));
        }
        assertTrue(call, page.contains(parts[parts.length - 1] + ": function ("));
    }

    @Test
    public void definesTheFunctionsTheCoreAndViewsCall() throws Exception {
        String page = page();
        String[] calls = {
                WebScriptCalls.setVerticalOffset(10, 20).value,
                WebScriptCalls.removeHighlight(5L).value,
                WebScriptCalls.buildCall("BiblePlus.TextView.Location.beginChangeLocation", "{}, 'g'").value,
                WebScriptCalls.buildCall("BiblePlus.TextView.Search.nextSearchHit", "").value,
                WebScriptCalls.buildCall("BiblePlus.TextView.UsageLogging.setTimeoutLengths", "1, 2").value,
                WebScriptCalls.buildCall("webTextView.resetPage", "").value,
                WebScriptCalls.buildCall("webTextView.setOrientation", "'vertical'").value,
                "webTextView.doneFetchingContent();",
                "webTextView.startMouseNotifications()",
                "webTextView.setCanPrepend(true);",
                "resize();",
                WebScriptCalls.buildCall("BiblePlus.DailyReading.addDailyReadingButton", "document, {}").value,
                WebScriptCalls.buildCall("BiblePlus.DailyReading.removeDailyReadingButtons", null).value,
                "BiblePlus.Fragments.parsings([]);",
        };
        for (String call : calls) {
            assertDefined(page, call);
        }
    }

    @Test
    public void reportsThroughTheRegisteredInterface() throws Exception {
        String page = page();
        // The page must call out through JavaScriptInterface by each of these method names.
        for (String m : new String[] {"output", "postCustom", "textSelectionChanged"}) {
            assertTrue(m, page.contains("JavaScriptInterface." + m + "("));
        }
        for (String event : new String[] {"WEB_TEXT_VIEW_PAGE_LOADED", "WEB_TEXT_VIEW_REQUEST_CONTENT",
                "WINDOW_LOCATION_UPDATE", "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE",
                "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", "RESIZE::UPDATE", "DAILY_READING_BUTTON_PRESSED"}) {
            // Event names must appear in single quotes, the way the page writes them.
            assertTrue(event, page.contains("'" + event + "'"));
        }
    }
}
