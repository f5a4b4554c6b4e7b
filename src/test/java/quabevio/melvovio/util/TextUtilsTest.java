/*
 * Passes markup strings to TextUtils.stripTags and compares the exact string it returns.
 */
package quabevio.melvovio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The clean-up of selected markup before it is turned into copied text. */
public class TextUtilsTest {

    @Test
    public void stripTagsDropsElementsWhoseContentIsNoText() {
        String html = "<div><style>.v{color:red}</style><p>In the beginning</p><script>x()</script></div>";
        // The style and script elements go along with their contents, while the div and p around
        // the text stay unchanged.
        assertEquals("<div><p>In the beginning</p></div>", TextUtils.stripTags(html));
    }

    @Test
    public void stripTagsKeepsTextMarkupAsItIs() {
        String html = "<div><b>1</b> God so loved the world</div>";
        assertEquals(html, TextUtils.stripTags(html));
    }
}
