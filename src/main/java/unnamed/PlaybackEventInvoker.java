package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otReader.webTextView.otWebTextViewManager;

/**
 * Reports the approximate number of words on one screen of text between two word locations.
 */
public final class PlaybackEventInvoker implements VoidAction {
    public final Object source;
    public final int value;
    public final Object first;
    public final Object second;

    /**
     * Reader path: the two locations mark the ends of one screen of text, and value goes with the
     * count when it is reported.
     */
    public PlaybackEventInvoker(Book book, otEPubWordLocation location, otEPubWordLocation location2, int value) {
        this.source = book;
        this.first = location;
        this.second = location2;
        this.value = value;
    }

    @Override
    public void invoke() {
        Book book = (Book) this.source;
        BlockRepository documentIndex = book == null ? null : book.getDocumentIndex();
        if (documentIndex != null) {
            long wordCountBetween = documentIndex.wordCountBetween((otEPubWordLocation) this.first, (otEPubWordLocation) this.second);
            otWebTextViewManager.Instance().NotifyApproximateWordsPerScreen(this.value, wordCountBetween);
        }
    }
}
