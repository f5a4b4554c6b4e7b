/*
 * Turns library change events into cover-image download tasks on a queue that runs at most three
 * at a time. Only changes of type 28 are handled. Their product ids are copied into a list, and
 * each positive id becomes one CoverImageDownloadTask bound to the shared otLibrary instance.
 */
package unnamed;

import core.otBook.library.otLibrary;

import java.util.Iterator;

public class LibraryChangeListener2 extends ComparableObject implements LibraryChangeListener {
    public static final Cache LIBRARY_FACTORY = new Cache(new TableFactory(15));

    public final DocumentTaskQueue libraryQueue = new DocumentTaskQueue();

    public LibraryChangeListener2() {
        DocumentTaskQueue queue = this.libraryQueue;

        queue.setMaxConcurrent(3);
    }

    public final void addLibraryIds(IndexedSequence ids) {
        Iterator<Long> iter = ids.iterator();

        while (iter.hasNext()) {
            long bookId = iter.next();

            // Ids of 0 or below are skipped without queuing anything.
            if (bookId <= 0L) {
                continue;
            }

            otLibrary importTask = otLibrary.getInstance();

            CoverImageDownloadTask importTask2 = new CoverImageDownloadTask();
            importTask2.bookId = bookId;
            importTask2.library = importTask;

            libraryQueue.enqueue(importTask2);
        }
    }

    /**
     * Queues cover downloads for the visible library documents that have no cover file yet: the
     * library case of DelegatingCallback.invoke (every action but 23).
     */
    public final void onLibraryChanged() {
        new DelegatingCallback(this, 22).invoke();
    }

    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs arg) {
        if (arg.changeType != 28) {
            return;
        } else {
            ObjectSet argCopy = arg.productIds;

            ObjectList2 ids = new ObjectList2(Long.class);

            for (Object obj : argCopy.set) {
                Long val = (Long) obj;
                ids.addItem(val);
            }

            addLibraryIds(ids);
        }
    }
}
