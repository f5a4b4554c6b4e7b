package unnamed;

import android.text.Html;
import android.text.TextUtils;

import core.otBook.library.otLibrary;
import core.otBook.util.otLocationRange;

/**
 * Selected text made ready to copy: the text as HTML with the reference of its verses and the
 * book's short title ("John 3:16-17 (NKJV)"). With showHeaders the reference stands in bold
 * above the text, else it follows the text after the settings' separator. Without verses (static
 * content, product -1) only the text is given. Its content is the text without the reference.
 */
public final class CopyFragment extends ComparableObject {
    public final long productId;
    public final String text;
    public final ReadingLocation start;
    public final ReadingLocation end;
    public final DisplaySettings settings;

    public CopyFragment(long productId, String text, ReadingLocation start, ReadingLocation end, DisplaySettings settings) {
        this.productId = productId;
        this.text = text;
        this.start = start;
        this.end = end;
        this.settings = settings == null ? DisplaySettings.createDefault() : settings;
    }

    /** The reference of the selection with the book's short title; null without verses. */
    private String reference() {
        if (start == null || start.getVerseLocation() == null) {
            return null;
        }
        String label = new otLocationRange(start, end == null ? start : end).toDisplayString(true).value;
        LibraryProduct product = productId > 0 ? otLibrary.getInstance().getDocument(productId) : null;
        String title = product == null ? null : product.getAbbreviatedTitle();
        return (title == null || title.isEmpty()) ? label : label + " (" + title + ")";
    }

    public final OtString build() {
        String body = text == null ? "" : text;
        String reference = reference();
        if (reference == null) {
            return new OtString(body);
        }
        reference = TextUtils.htmlEncode(reference);
        if (settings.showHeaders) {
            return new OtString("<b>" + reference + "</b><br>" + body);
        }
        String separator = settings.separator == null ? " " : settings.separator;
        return new OtString(body + separator + reference);
    }

    public final OtString buildCopyText() {
        return build();
    }

    /** The selected text alone, as the selection's Search and Lookup take it (the copy text adds the reference). */
    public final OtString GetContent() {
        return new OtString(text == null ? "" : text);
    }

    /** The text of an HTML fragment without its markup. */
    public static String ToPlainText(String html) {
        return html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
