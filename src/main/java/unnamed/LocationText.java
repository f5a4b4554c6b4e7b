package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;

/**
 * The plain text of a book's block from a word location to the end of that block; annotation
 * locations keep it as their start and end phrases so they can be found again in a new edition.
 */
public final class LocationText extends ComparableObject {
    public final String text;

    public LocationText(String text) {
        this.text = text;
    }

    /**
     * A product the library does not hold gives no text.
     */
    public static LocationText create(long productId, otEPubWordLocation location) {
        Book book = otLibrary.getInstance().getDocumentInfo(productId);
        if (book == null) {
            return new LocationText(null);
        }
        BlockTextReader reader = new BlockTextReader();
        reader.productId = productId;
        reader.startBlockId = location.getObjectId();
        reader.endBlockId = -1;
        reader.limit = -1;
        reader.parser = BaseXmlParser.create(book);
        reader.collector = new PlainTextCollector();
        reader.read(location);
        return new LocationText(reader.collector.getText());
    }

    public final OtString getText() {
        return this.text == null ? null : new OtString(this.text);
    }
}
