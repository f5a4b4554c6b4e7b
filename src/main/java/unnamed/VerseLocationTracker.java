/*
 * Tracks which document window has the user's focus and the verse range it shows, and republishes
 * location changes. The constructor registers for WEB_TEXT_VIEW_USER_FOCUS, so focus events call
 * setActiveWindow. setActiveWindow accepts only readers already in windowObservers, moves the
 * WINDOW_LOCATION_UPDATE subscription to the new reader, and seeds startLocation and endLocation
 * from it. Each later update builds a SelectionRange, flags in kind which ends moved relative to
 * the stored locations, notifies the live listeners, and then stores the new ends for the next
 * comparison.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otBook.util.otWindowLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class VerseLocationTracker extends BaseRecord {
    /**
     * Readers that setActiveWindow will accept; a reader that is not in this list is ignored.
     */
    public final WeakReferenceList windowObservers = new WeakReferenceList(DocumentReader.class);
    /**
     * Weak handle to the active reader. Once the referent is gone, get() yields null and
     * setActiveWindow treats that as no window.
     */
    public WeakFileHolder currentWindow = null;
    public final WeakReferenceList listeners = new WeakReferenceList(LocationListener.class);
    /**
     * Last known start verse, null when unknown. It is the baseline for bit 1 of
     * SelectionRange.kind.
     */
    public otVerseLocation startLocation;
    /**
     * Last known end verse, null when unknown. It is the baseline for bit 2 of
     * SelectionRange.kind.
     */
    public otVerseLocation endLocation;

    public VerseLocationTracker() {
        // Only focus is registered here. Location updates are subscribed per reader in
        // setActiveWindow.
        otNotificationCenter.Instance().Register(this, "WEB_TEXT_VIEW_USER_FOCUS");
        this.startLocation = null;
        this.endLocation = null;
    }

    public final void setActiveWindow(DocumentReader reader) {
        WeakFileHolder holder;
        WeakFileHolder tmp = this.currentWindow;
        DocumentReader activeWindow = tmp != null ? (DocumentReader) tmp.reference.get() : null;
        // Focusing the current reader again does nothing, so no second subscription is made.
        if (reader != activeWindow) {
            if (reader != null) {
                WeakReferenceList list = this.windowObservers;
                Object lock = list.lock;
                // The membership scan runs under the list's lock. An unlisted reader returns
                // before any state changes, so the current window and subscription stay in place.
                // A null reader skips the check and clears the window.
                synchronized (lock) {
                    Iterator it = list.getLiveObjects().items.iterator();
                    boolean found = false;
                    while (true) {
                        if (it.hasNext()) {
                            if (it.next() == reader) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!found) {
                        return;
                    }
                }
            }
            // Unregister works by name, dropping this tracker's location subscription before a new
            // one is made for the new sender.
            if (activeWindow != null) {
                otNotificationCenter.Instance().Unregister(this, "WINDOW_LOCATION_UPDATE");
            }
            // A reader that is not a ComparableObject still becomes current but gets no location
            // subscription.
            ComparableObject sender = ComparableObject.asType(reader, ComparableObject.class);
            if (sender != null) {
                otNotificationCenter.Instance().RegisterObjectForNotification(this, "WINDOW_LOCATION_UPDATE").FromSender(sender);
            }
            this.currentWindow = null;
            if (reader == null) {
                holder = null;
            } else {
                holder = new WeakFileHolder(reader);
            }
            this.currentWindow = holder;
            otVerseLocation verseLocation = null;
            // Seeds both baselines from the reader's current range, so the first update is
            // compared with what the window already showed.
            ReadingLocation readingLocation = reader == null ? null : reader.GetCurrentStartLocation();
            this.startLocation = readingLocation == null ? null : readingLocation.getVerseLocation();
            ReadingLocation readingLocation2 = reader == null ? null : reader.GetCurrentEndLocation();
            if (readingLocation2 != null) {
                verseLocation = readingLocation2.getVerseLocation();
            }
            this.endLocation = verseLocation;
        }
    }

    @Override
    public final void HandleNotification(ComparableObject invoker, String name, ComparableObject data) {
        ArrayList items;
        ReadingLocation readingLocation;
        // Names are compared by reference first, then by value, so equal but distinct strings
        // still match. Any other name is ignored.
        if (name != "WINDOW_LOCATION_UPDATE" && !StringUtils.equals(name, "WINDOW_LOCATION_UPDATE")) {
            if (name != "WEB_TEXT_VIEW_USER_FOCUS" && !StringUtils.equals(name, "WEB_TEXT_VIEW_USER_FOCUS")) {
                return;
            }
            // Whatever asType yields for the invoker is passed on; a null result clears the active
            // window.
            setActiveWindow(BaseRecord.asType(invoker, DocumentReader.class));
            return;
        }
        // Data that does not cast to otWindowLocationRange is logged and dropped. Listeners are
        // not called and the stored locations stay as they were.
        otLocationRange range = BaseRecord.asType(data, otWindowLocationRange.class);
        if (range == null) {
            otLogger.Instance().LogWarning("Null location range...");
            return;
        }
        otLibrary library = otLibrary.getInstance();
        otVerseLocation verseLocation = this.startLocation;
        otVerseLocation verseLocation2 = this.endLocation;
        SelectionRange selectionRange = new SelectionRange();
        otWindowLocationRange windowLocationRange = BaseRecord.asType(range, otWindowLocationRange.class);
        otVerseLocation rangeEndVerse = null;
        if (windowLocationRange == null) {
            readingLocation = null;
        } else {
            readingLocation = ReadingLocation.convertLocation(windowLocationRange.firstVnum);
        }
        // If firstVnum converts, its verse becomes endVerse and startVerse stays unset. Otherwise
        // range.start is used, and startVerse is looked up in the product's verse database. An
        // empty verse is stored as null throughout, so later comparisons see null.
        if (readingLocation != null) {
            selectionRange.startWord = readingLocation.getWordLocation();
            otVerseLocation verseLocation3 = readingLocation.getVerseLocation();
            if (verseLocation3 == null || verseLocation3.isEmpty()) {
                verseLocation3 = null;
            }
            selectionRange.endVerse = verseLocation3;
        } else {
            ReadingLocation readingLocation4 = ReadingLocation.convertLocation(range.start);
            if (readingLocation4 != null) {
                otEPubWordLocation wordLocation = readingLocation4.getWordLocation();
                selectionRange.startWord = wordLocation;
                long productId = wordLocation.productId;
                Book productInfo = (library == null) ? null : library.getDocumentInfo(productId);
                if (productInfo != null) {
                    VerseRepository verseRepository = productInfo.getVerseInfo();
                    if (verseRepository != null) {
                        // objArr fills the positional specifiers in the query below, so each index
                        // must stay where it is. %6$d is the block id and %7$d the word offset,
                        // and both must be integer types. For block 12, offset 5, the inner select
                        // takes rows with a non-null verse where block_id is 12 and word_id is at
                        // least 5, or block_id is greater than 12.
                        LazyValue factory = VerseRecord.lazyLoader;
                        Object[] objArr = new Object[16];
                        objArr[0] = "rowid";
                        objArr[1] = "vc_verses";
                        objArr[2] = "spine_item_id";
                        objArr[3] = "block_id";
                        objArr[4] = "word_id";
                        objArr[5] = wordLocation.getBlockId();
                        objArr[6] = wordLocation.offset;
                        objArr[7] = "blocks";
                        objArr[8] = "spine_items";
                        SqlRowFactory blockQuery = SpineBlock.BLOCK_QUERY;
                        objArr[9] = SpineItem.getDefaultName();
                        objArr[10] = "book";
                        objArr[11] = "chapter";
                        objArr[12] = "verse";
                        objArr[13] = "metadata";
                        objArr[14] = "key";
                        objArr[15] = "value";
                        LazyValue lazyValue = ProductIdReader.lazyValue;
                        // Bound to the single ? placeholder, so the first column is the metadata
                        // value stored under key product_id.
                        Object[] queryArgs = {"product_id"};
                        // First verse at or after this word, within the same book as the word's block
                        String query = String.format("      SELECT (SELECT %16$s FROM %14$s WHERE %15$s=?), %11$s, %12$s, %13$s       FROM %2$s, %9$s ON %9$s.%1$s=%3$s        WHERE %2$s.%1$s = (SELECT %1$s                   FROM %2$s                   WHERE %13$s IS NOT NULL AND (%4$s=%6$d AND %5$s>=%7$d OR %4$s>%6$d))           AND %10$s=(SELECT %10$s FROM %9$s,%8$s ON %9$s.%1$s=%3$s WHERE %8$s.%1$s=%6$d)", objArr);
                        // The row maps through ObjectFactory2(29) into an otVerseLocation. A
                        // missing or empty result leaves startVerse null.
                        otVerseLocation verseRecord = (otVerseLocation) ((DatabaseConnection) verseRepository.dataSource).Query(query, new ObjectArray(Object.class, queryArgs), new ObjectFactory2(29));
                        if (verseRecord == null) {
                            verseRecord = null;
                        } else if (verseRecord.isEmpty()) {
                            verseRecord = null;
                        }
                        selectionRange.startVerse = verseRecord;
                    }
                }
                otVerseLocation verseLocation5 = readingLocation4.getVerseLocation();
                if (verseLocation5 == null || verseLocation5.isEmpty()) {
                    verseLocation5 = null;
                }
                selectionRange.endVerse = verseLocation5;
            }
        }
        // At this point endVerse holds the verse at the start position, and the start word is
        // attached to it.
        otVerseLocation selectionVerse = selectionRange.endVerse;
        if (selectionVerse != null) {
            otEPubWordLocation selectionWord = selectionRange.startWord;
            if (selectionWord != null) {
                selectionVerse.setWordLocation(selectionWord);
            }
        }
        // The end of the range fills endWord and verse. An empty end verse stays null, and verse
        // is left unset when range.end does not convert.
        ReadingLocation readingLocation5 = ReadingLocation.convertLocation(range.end);
        if (readingLocation5 != null) {
            selectionRange.endWord = readingLocation5.getWordLocation();
            otVerseLocation verseLocation4 = readingLocation5.getVerseLocation();
            if (verseLocation4 != null && !verseLocation4.isEmpty()) {
                rangeEndVerse = verseLocation4;
            }
            selectionRange.verse = rangeEndVerse;
            if (rangeEndVerse != null) {
                rangeEndVerse.setWordLocation(selectionRange.endWord);
            }
        }
        // Bit 1 means the start moved from startLocation, checked with startVerse or else
        // endVerse; bit 2 means the end moved from endLocation. If only the end changed, kind is
        // 2; if both changed, kind is 3.
        selectionRange.kind = 0;
        if (SelectionRange.isDifferentLocation(selectionRange.startVerse != null ? selectionRange.startVerse : selectionRange.endVerse, selectionRange.startWord, verseLocation)) {
            selectionRange.kind = 1;
        }
        if (SelectionRange.isDifferentLocation(selectionRange.verse, selectionRange.endWord, verseLocation2)) {
            selectionRange.kind |= 2;
        }

        items = this.listeners.getLiveObjects().items;
        for (Object obj : items) {
            LocationListener listener = (LocationListener) obj;
            // Live listeners are notified, except the one that is also the invoker.
            if (listener != null && listener != BaseRecord.asType(invoker, LocationListener.class)) {
                listener.LocationChanged(selectionRange);
            }
        }
        // Stored with the same start fallback used for kind. If start sorts after end, both
        // baselines become the end verse: start 3:5 with end 3:2 stores 3:2 twice.
        otVerseLocation startLocation = selectionRange.startVerse;
        if (startLocation == null) {
            startLocation = selectionRange.endVerse;
        }
        otVerseLocation endLocation = selectionRange.verse;
        if (startLocation != null && endLocation != null && startLocation.compareLocation(endLocation) > 0) {
            this.startLocation = endLocation;
        } else {
            this.startLocation = startLocation;
        }
        this.endLocation = endLocation;
    }
}
