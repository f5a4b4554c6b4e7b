/*
 * Builds short annotation titles for a reader window, either from a verse range or from the text
 * currently selected in that window's view. Both overloads look up the window's document and view
 * through the shared EPubWindowManager instance, and both can append the document title in
 * parentheses when asked.
 */
package com.melvovio.bible.util;

import quabevio.melvovio.epub.EPubWindowManager;

import core.otBook.location.otVerseLocation;
import core.otReader.webTextView.otWebTextView;

import unnamed.DisplaySettings;
import unnamed.OtString;
import unnamed.LibraryProduct;

/**
 * Annotation helper util
 */
public final class AnnotationUtils {

    //Builds an annotation title from the verse range
    public static String getAnnotationTitle(long window, otVerseLocation sl, otVerseLocation el, boolean bfull) {
        LibraryProduct doc = EPubWindowManager.Instance().getDocument(window);

        StringBuilder s = new StringBuilder();
        // A single location gets the full display form; a range joins the two short forms with a
        // dash.
        boolean bsame = sl.IsEqual(el);
        if (!bsame) {
            s.append(String.format("%s — %s", sl.toDisplayString(false).value, el.toDisplayString(false).value));
        } else {
            s.append(sl.toDisplayString(true).value);
        }

        // With bfull set, the result becomes "range (document title)".
        if (bfull) {
            s.append(" (");
            s.append(doc.GetTitle());
            s.append(')');
        }

        return s.toString();
    }

    //Builds an annotation title from the currently selected text.
    public static String getAnnotationTitle(long lWindow, boolean bfull) {
        otWebTextView wv = EPubWindowManager.Instance().getView(lWindow);
        LibraryProduct doc = EPubWindowManager.Instance().getDocument(lWindow);
        DisplaySettings bo = DisplaySettings.createDefault();

        StringBuilder s = new StringBuilder();
        OtString str = wv.GetSelectedText(bo);
        if (str != null) {
            String sel = str.value;

            // Long selections are clipped to their first 29 characters plus an ellipsis, so a
            // 40-character selection yields 30 characters.
            if (sel.length() > 29) {
                s.append(sel.substring(0, 29));
                s.append('…');
            } else {
                s.append(sel);
            }

            if (bfull) {
                s.append(" (");
                s.append(doc.GetTitle());
                s.append(')');
            }
        } else {
            // No selection gives an empty title, even when bfull is set.
            return "";
        }

        return s.toString();
    }
}
