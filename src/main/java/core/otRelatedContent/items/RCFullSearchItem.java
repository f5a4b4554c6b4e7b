/*
 * An entry that offers a library-wide search for its text; the title puts the text into a fixed
 * English prompt.
 */
package core.otRelatedContent.items;

import unnamed.ComparableObject;

public class RCFullSearchItem extends ComparableObject implements IRCItem {
    private String mText;

    public RCFullSearchItem(String text) {
        this.mText = text;
    }

    @Override
    public String GetSubtitle() {
        return "";
    }

    public String GetText() {
        return this.mText;
    }

    @Override
    public String GetTitle() {
        // Example: the text grace gives the title Search Library for 'grace'.
        return String.format("Search Library for '%1$s'", this.mText);
    }
}
