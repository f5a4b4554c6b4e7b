/*
 * Checks the note editor's web assets as plain text, without running them. Both HTML pages must
 * load the shared script and declare their mode. The script must define a function for each call
 * the app evaluates on it. Every call the script makes on its bridge object must name an exposed
 * interface method, and every event the app listens for must be reported.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen;

import static org.junit.Assert.assertTrue;

import android.webkit.JavascriptInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import quabevio.melvovio.fragments.annotations.models.dataModels.QuillJavascriptInterface;

/**
 * The note editor pages (assets/quill/enhancedNotes.html and regularNotes.html, which loadQuillUrl
 * picks by the enhanced notes feature) define every function that NoteEditorViewModel,
 * QuillWebViewFactory and the editor screen call on them, and report only through the methods that
 * QuillJavascriptInterface exposes to the page as "qji".
 */
public class NoteEditorPageTest {

    /**
     * Reads the asset as UTF-8 from src/main/assets/quill under the working directory, falling
     * back to the parent directory, so it is found from either the module or the project root. A
     * file found in neither place makes readAllBytes throw.
     */
    private static String asset(String name) throws Exception {
        File f = new File("src/main/assets/quill/" + name);
        if (!f.exists()) f = new File("../src/main/assets/quill/" + name);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void bothPagesLoadTheEditorScriptAndSayWhetherTheyFormat() throws Exception {
        String enhanced = asset("enhancedNotes.html");
        String regular = asset("regularNotes.html");
        // Both pages share one script; only their data-enhanced value tells it whether formatting
        // is on.
        assertTrue(enhanced.contains("<script src=\"noteEditor.js\">"));
        assertTrue(regular.contains("<script src=\"noteEditor.js\">"));
        assertTrue(enhanced.contains("data-enhanced=\"true\""));
        assertTrue(regular.contains("data-enhanced=\"false\""));
    }

    @Test
    public void definesTheFunctionsTheEditorCalls() throws Exception {
        String script = asset("noteEditor.js");
        // as NoteEditorViewModel, QuillWebViewFactory and AnnotationNoteEditorScreen write them
        String[] calls = {
                "setTheme(\"#fff\", \"#000\", \"#000\", \"#00f\", 1);", "setBaseSize(16);",
                "setFontFamily(\"Source Sans Pro\");", "setStartText(\"x\");", "setContainerHeight();",
                "blurFocus();", "setBoldFormat(true);", "setItalicFormat(true);", "setUnderlineFormat(true);",
                "setStrikethroughFormat(true);", "setSubScriptFormat(true);", "setSuperScriptFormat(true);",
                "setCurrentHeaderLevel(false);", "setBlockQuoteFormat(true);", "setOrderedListFormat(true);",
                "setUnorderedListFormat(true);", "setCheckboxListFormat(true);", "indentListFormat();",
                "outDentListFormat();", "undo();", "redo();", "selectAllText();", "copySelectedText();",
                "cutSelectedText();", "pasteText(\"x\");", "setVerseLink(0, 4, \"1\");", "removeVerseLink(0, 4);",
                "setOutwardLink(0, 4, \"u\");", "removeOutwardLink(0, 4);",
                // the replay of a stored note's formats once the page has loaded
                "addHeaderToStart(0, 6, 1);", "addBlockQuoteToStart(0, 6);",
                "addListAttributesToStart(0, 6, false, true, false, false, 0);",
                "addInlineAttributesToStart(0, 6, true, false, false, false, false, false);",
        };
        // Takes the letters before the first parenthesis: "setVerseLink(0, 4, \"1\");" gives
        // setVerseLink, and the script must then contain "function setVerseLink(" verbatim, so a
        // function written in another form would not count.
        Pattern name = Pattern.compile("^([A-Za-z]+)\\(");
        for (String call : calls) {
            Matcher m = name.matcher(call);
            assertTrue(call, m.find());
            assertTrue(call, script.contains("function " + m.group(1) + "("));
        }
    }

    @Test
    public void reportsOnlyThroughTheExposedInterface() throws Exception {
        String script = asset("noteEditor.js");
        Set<String> exposed = new HashSet<>();
        // getMethods lists public methods, inherited ones included; only those annotated with
        // @JavascriptInterface are callable from the page.
        for (Method method : QuillJavascriptInterface.class.getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) exposed.add(method.getName());
        }
        // Matches calls written as qji().name( or as q.name( with q a whole word; for example
        // "q.deltasChanged(" yields deltasChanged, and every match must be an exposed method.
        Matcher m = Pattern.compile("(?:qji\\(\\)|\\bq)\\.([A-Za-z]+)\\(").matcher(script);
        Set<String> reported = new HashSet<>();
        while (m.find()) {
            assertTrue(m.group(1), exposed.contains(m.group(1)));
            reported.add(m.group(1));
        }
        // Each event in this list must be reported at least once somewhere in the script.
        for (String event : new String[] {"deltasChanged", "updateCurrentFormats", "editorFocused",
                "textSelectionRect", "hideTextSelectionMenu", "verseLinkClicked", "outwardLinkClicked",
                "newCursorBounds", "updateContainerHeight", "shortcutKeyCalled"}) {
            assertTrue(event, reported.contains(event));
        }
        // shortcutKeyCalled takes the action names NoteEditorViewModel.shortcutKeyCalled acts on
        for (String action : new String[] {"bold", "italic", "underline", "undo", "redo"}) {
            // Each action name must appear as a quoted object value, in the form ": 'bold'".
            assertTrue(action, script.contains(": '" + action + "'"));
        }
    }
}
