/*
 * Exposes a verse record as related book content with content class 14. GetDocument reads the
 * product id from location and asks the library singleton for that document. GetHtmlFragment
 * returns htmlProvider's value, so that field must be set first. Title and subtitle are always
 * null.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCContent;

public final class BookContentItem extends VerseRecord implements IRCBookContent, IRCContent {

    public LazyValue htmlProvider;

    public BookContentItem(long productId, ChapterReader location) {
        super(productId, location);
    }

    @Override
    public int GetContentClass() { return 14; }

    @Override
    public RelatedContentItem GetDocument() {
        long id = ProductIdReader.getProductId(this.location);
        return otLibrary.getInstance().getDocument(id);
    }

    @Override
    public String GetHtmlFragment() { return (String)this.htmlProvider.get(); }

    @Override
    public String GetSubtitle() { return null; }

    @Override
    public String GetTitle() { return null; }
}
