/*
 * Extends the document download manager with book-set tracking. Products that belong to a
 * collection are grouped per collection id in bookSetDownloads, and their combined progress is
 * recomputed on each FileDownloadProgress notification and posted as book_set_download_progress.
 * Documents of type 2 or 7 bypass the base queue and run in pendingQueue2. Finished downloads move
 * through installQueue and the installed list until onResult sees the install task.
 * isDefinitionPending, isAwaitingDownload and isQueuedOrInstalled feed getDownloadState. The
 * shared maps and lists are guarded by the inherited lock, while pauseLock guards only the paused
 * flag.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class DownloadManager2 extends DocumentDownloadManager
{
    /**
     * Keys are collection product ids, and each value is the set of BookProducts being downloaded
     * for that collection. A set may be empty when downloadProducts created it ahead of time.
     */
    public final TypedMap bookSetDownloads;
    /**
     * Holds the latest downloaded-to-total size ratio per collection id. HandleNotification writes
     * it, and it is dropped together with the matching set in onResult and finishQueue.
     */
    public final TypedMap bookSetProgress;
    public final DocumentTaskQueue installQueue;
    /**
     * Holds the InstallDocumentTasks enqueued after a successful download and not yet reported
     * back. getDownloadState treats a product found here as installing.
     */
    public final ElementList installed;
    /**
     * Guards only the paused flag, which enqueueDocuments and cancelDownload clear before touching
     * the queues.
     */
    public final Object pauseLock;
    /**
     * Queue for documents of type 2 or 7, which enqueueDocuments sends here instead of to the base
     * class.
     */
    public final DocumentTaskQueue pendingQueue2;
    public static DownloadManager2 instance;
    
    public DownloadManager2() {
        super();
        this.pauseLock = new Object();
        this.installed = new ElementList();
        (this.installQueue = new DocumentTaskQueue()).setMaxConcurrent(5);
        // Both queues allow five concurrent tasks and name this manager as their listener.
        this.installQueue.listener = this;
        (this.pendingQueue2 = new DocumentTaskQueue()).setMaxConcurrent(5);
        this.pendingQueue2.listener = this;
        this.bookSetDownloads = new TypedMap(ObjectSet.class);
        this.bookSetProgress = new TypedMap(Double.class);
        // Subscribes to FileDownloadProgress so that HandleNotification can keep book-set progress
        // current.
        otNotificationCenter.Instance().RegisterObjectForNotification(this, "FileDownloadProgress");
    }
    
    /**
     * Creates the manager on the first call and returns the same instance afterwards; the check
     * and the assignment take no lock.
     */
    public static DownloadManager2 getInstance() {
        if (DownloadManager2.instance == null) {
            DownloadManager2.instance = new DownloadManager2();
        }
        return DownloadManager2.instance;
    }
    
    /**
     * Returns false for null products and for document types 3, 4 and 5. Types 2 and 7 skip the
     * settings and return true only when the product is not yet available. Every other type needs
     * setting 1279 (autoDownload) on, a nonzero can_auto_download column and an unavailable
     * product; when setting 1286 is off, the device must also not be charging. Example: type 1,
     * autoDownload on, 1286 off, not charging, can_auto_download 1, not available gives false from
     * the ternary and false from every other test, so the result is true.
     */
    public static boolean shouldAutoDownload(final LibraryProduct libraryProduct) {
        if (libraryProduct != null) {
            final int documentType = libraryProduct.getDocumentType();
            switch (documentType) {
                default: {
                    if ((documentType != 2 && documentType != 7) || libraryProduct.isAvailable()) {
                        final boolean autoDownload = SettingsManager.getInstance().readBool(1279, false);
                        if ((autoDownload && !SettingsManager.getInstance().readBool(1286, false) ? otDevice.getInstance().isCharging() : !autoDownload)
                                || libraryProduct.getInt64AtColumnNamed("can_auto_download") == 0L || libraryProduct.isAvailable()) {
                            return false;
                        }
                    }
                    return true;
                }
                case 3:
                case 4:
                case 5: {
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Splits the incoming list. Types 2 and 7 become DocumentDownloadTasks in pendingQueue2, and
     * everything else goes to the base class in one call after the loop. Products with a nonzero
     * role in their collection are also added to that collection's set. A new set is created only
     * for roles 1 to 3, so products with other roles join only a set that already exists.
     */
    @Override
    public final void enqueueDocuments(final ElementList list, final boolean b) {
        // Clearing paused under its own lock lets a paused manager resume as soon as new documents
        // arrive.
        synchronized (this.pauseLock) {
            this.paused = false;
        }
        final ElementList list2 = new ElementList();
        for (int i = 0; i < list.items.size(); ++i) {
            final BookProduct bookProduct = (BookProduct)list.getItem(i);
            final int documentType = bookProduct.documentType;
            if (documentType != 2 && documentType != 7) {
                list2.add(bookProduct);
                final long productId = bookProduct.primaryProductId;
                final ProductComponents collection = otLibrary.getInstance().findCollection(productId);
                int role = 0;
                if (collection != null) {
                    final CollectionComponent component = (CollectionComponent)collection.componentMap.getValue(productId);
                    if (component != null) {
                        role = component.getRole();
                    }
                }
                // A nonzero role can only come from a found component, so collection is non-null
                // in the block below.
                if (role == 0) {
                    continue;
                }
                synchronized (this.lock) {
                    ObjectSet set = (ObjectSet)this.bookSetDownloads.getValue(collection.product.GetObjectId());
                    if (set == null && (role == 1 || role == 2 || role == 3)) {
                        set = new ObjectSet(new BookProduct[0]);
                        this.bookSetDownloads.put(collection.product.GetObjectId(), set);
                    }
                    if (set != null) {
                        set.add(bookProduct);
                    }
                }
            }
            else {
                final DocumentDownloadTask documentDownloadTask = new DocumentDownloadTask(bookProduct);
                this.pendingQueue2.enqueue(documentDownloadTask);
            }
        }
        super.enqueueDocuments(list2, b);
    }
    
    /**
     * Runs the base completion first, then drops all book-set sets and progress under the lock, so
     * a later batch starts with empty tracking.
     */
    @Override
    public final void finishQueue() {
        super.finishQueue();
        synchronized (this.lock) {
            this.bookSetDownloads.Clear();
            this.bookSetProgress.Clear();
        }
    }
    
    /**
     * For a collection id, this also counts as pending any queued definition task for one of its
     * components with role 1, 2 or 3. A role-4 component in a three-component collection counts
     * only while the first role-3 component is itself pending in the base check. The base result
     * is returned unchanged when it is already true or when n is not a collection.
     */
    @Override
    public final boolean isDefinitionPending(final long n) {
        final ProductComponents collection = otLibrary.getInstance().getCollection(n);
        synchronized (this.lock) {
            final boolean definitionPending = super.isDefinitionPending(n);
            if (!definitionPending && collection != null) {
                for (final DocumentDefinitionTask documentDefinitionTask : (ArrayList<DocumentDefinitionTask>)this.definitionQueue.items) {
                    final CollectionComponent component = collection.getComponent(documentDefinitionTask.productId);
                    if (component != null) {
                        final int role = component.getRole();
                        if (role == 1 || role == 2 || role == 3) {
                            return true;
                        }
                        if (role == 4 && collection.componentCount == 3) {
                            // The first component with role 3 decides
                            CollectionComponent collectionComponent = null;
                            final Iterator iterator = collection.components.items.iterator();
                            while (iterator.hasNext()) {
                                final CollectionComponent candidate = (CollectionComponent)iterator.next();
                                if (candidate.getRole() == 3) {
                                    collectionComponent = candidate;
                                    break;
                                }
                            }
                            if (collectionComponent != null && super.isDefinitionPending(collectionComponent.getInt64AtColumnNamed("component_product_id"))) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            return definitionPending;
        }
    }
    
    /**
     * Sums the total and downloaded sizes over every book in the collection's set and posts the
     * ratio. TimedValue carries the collection id in timestamp and the ratio in weight. Example:
     * books of 100 and 300 bytes with 50 and 150 downloaded give 200 / 400 = 0.5. Items with no
     * product id, products outside any collection and collections with no set are ignored.
     */
    @Override
    public final void HandleNotification(final ComparableObject comparableObject, final String s, final ComparableObject comparableObject2) {
        // The reference comparison is a fast path; StringUtils.equals covers an equal string held
        // in a different object.
        if (s == "FileDownloadProgress" || StringUtils.equals(s, "FileDownloadProgress")) {
            final DocumentDownloadItem downloadItem2 = ComparableObject.asType(comparableObject2, DocumentDownloadItem.class);
            long downloaded = 0L;
            long productId;
            if (downloadItem2 == null) {
                productId = 0L;
            }
            else {
                productId = downloadItem2.GetProductId();
            }
            ObjectSet set = null;
            LongValue longValue;
            ProductComponents collection;
            if (productId > 0L && (collection = otLibrary.getInstance().findCollection(productId)) != null) {
                longValue = new LongValue(collection.product.GetObjectId());
            }
            else {
                longValue = null;
            }
            if (longValue != null) {
                synchronized (this.lock) {
                    if (productId > 0L) {
                        set = (ObjectSet)this.bookSetDownloads.getValue(longValue.value);
                    }
                }
                if (set != null) {
                    long total;
                    synchronized (this.lock) {
                        total = 0L;
                        for (final BookProduct bookProduct : (HashSet<BookProduct>)set.set) {
                            total += bookProduct.getTotalSize();
                            downloaded += bookProduct.getDownloadedSize();
                        }
                    }
                    // Computed outside the lock from the sums taken above; the progress entry is
                    // then written under the lock again.
                    final double progress = (double)downloaded / total;
                    synchronized (this.lock) {
                        this.bookSetProgress.put(longValue.value, progress);
                    }
                    final long value = longValue.value;
                    final TimedValue timedValue = new TimedValue();
                    timedValue.timestamp = value;
                    timedValue.weight = progress;
                    otNotificationCenter.Instance().PostNotification(this, "book_set_download_progress", timedValue);
                }
            }
        }
    }
    
    /**
     * Cancels every task for product n or, when n is a collection, for any of its components. It
     * makes three passes, over active downloads, the pending queue and the definition queue, all
     * under one hold of the lock. Each affected product id is gathered in a set, so a product
     * found in several places is announced once. The notifications are posted only after the lock
     * is released, and DownloadFilesCountChanged is posted even when nothing matched.
     */
    public final void cancelDownload(final long n) {
        synchronized (this.pauseLock) {
            this.paused = false;
        }
        final ProductComponents collection = otLibrary.getInstance().getCollection(n);
        final ObjectSet set = new ObjectSet(new Long[0]);
        synchronized (this.lock) {
            final Iterator iterator = this.activeDownloads.keys().iterator();
            while (iterator.hasNext()) {
                final DocumentDownloadTask documentDownloadTask = (DocumentDownloadTask)((ArrayIterator)iterator).next();
                BookProduct document;
                if (documentDownloadTask == null) {
                    document = null;
                }
                else {
                    document = documentDownloadTask.document;
                }
                if (document == null) {
                    continue;
                }
                final long productId = document.primaryProductId;
                if (productId != n && (collection == null || !collection.containsComponent(productId))) {
                    continue;
                }
                ((ThreadedTaskRunner)this.activeDownloads.getValue(documentDownloadTask)).RequestCancel();
                // Removal follows the cancel request because the runner is looked up by this task
                // as its key.
                this.activeDownloads.remove(documentDownloadTask);
                set.add(productId);
            }
            // Walks down from the end to just past currentIndex, so removeAt shifts only entries
            // already visited and the entry at currentIndex is left in place.
            for (int i = this.pendingQueue.items.size() - 1; i > this.currentIndex; --i) {
                final ObjectList pendingQueue = this.pendingQueue;
                final long index = i;
                final DocumentDownloadTask documentDownloadTask2 = (DocumentDownloadTask)pendingQueue.getItem(index);
                BookProduct document2;
                if (documentDownloadTask2 == null) {
                    document2 = null;
                }
                else {
                    document2 = documentDownloadTask2.document;
                }
                if (document2 == null) {
                    continue;
                }
                final long productId2 = document2.primaryProductId;
                if (productId2 != n && (collection == null || !collection.containsComponent(productId2))) {
                    continue;
                }
                this.pendingQueue.removeAt(index);
                set.add(productId2);
            }
            // Matching definition tasks are copied out first and cancelled afterwards, so
            // definitionQueue is not changed while it is being read by index.
            final ObjectList2 objectList2 = new ObjectList2(DocumentDefinitionTask.class);
            for (int j = 0; j < this.definitionQueue.items.size(); ++j) {
                final DocumentDefinitionTask documentDefinitionTask = (DocumentDefinitionTask)this.definitionQueue.getItem(j);
                if (documentDefinitionTask != null) {
                    final long productId = documentDefinitionTask.productId;
                    if (productId == n || (collection != null && collection.containsComponent(productId))) {
                        objectList2.addItem(documentDefinitionTask);
                    }
                }
            }
            final Iterator iterator3 = objectList2.items.iterator();
            while (iterator3.hasNext()) {
                final DocumentDefinitionTask documentDefinitionTask2 = (DocumentDefinitionTask)iterator3.next();
                this.definitionTasks.cancel(documentDefinitionTask2);
                this.definitionQueue.removeAllOf(documentDefinitionTask2);
            }
            // startNextDownload runs only when at least one product was removed.
            if (set.set.size() > 0) {
                this.startNextDownload();
            }
        }
        for (final Long id : (HashSet<Long>)set.set) {
            final long longValue = id;
            otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadCancelled", new LongValue(longValue));
        }
        otNotificationCenter.Instance().PostNotification(null, "DownloadFilesCountChanged", new OtString("document_removal"));
    }
    
    /**
     * State codes: 6/7 queued or installing, 10/11 awaiting download, 4/5 awaiting definition (7, 10
     * and 4 = not yet available), 12 installing or missing from its book set, 9 favorite, 8
     * available, 1 not available.
     */
    public final int getDownloadState(final long productId) {
        // Gathers the flags under the lock, and the lock is taken again inside, which Java allows
        // because monitors are reentrant. Checks run in priority order: queued or installed, then
        // awaiting download, then definition pending, then installing. For example, an available
        // product that is awaiting download but not queued returns 11 even if its definition is
        // also pending.
        final LibraryProduct document = otLibrary.getInstance().getDocument(productId);
        boolean available;
        // A missing document counts as unavailable and not a favorite. It is dereferenced below
        // only when available, so a null document yields 1, or 12 when installing.
        if (document == null) {
            available = false;
        }
        else {
            available = document.isAvailable();
        }
        boolean favorite;
        if (document == null) {
            favorite = false;
        }
        else {
            favorite = document.isFavorite();
        }
        boolean definitionPending;
        boolean awaitingDownload;
        boolean queuedOrInstalled;
        boolean installing = false;
        synchronized (this.lock) {
            definitionPending = this.isDefinitionPending(productId);
            awaitingDownload = this.isAwaitingDownload(productId);
            queuedOrInstalled = this.isQueuedOrInstalled(productId);
            synchronized (this.lock) {
                // The !installing test stops the scan at the first install task for this product.
                for (int i = 0; !installing && i < this.installed.items.size(); ++i) {
                    if (((InstallDocumentTask)this.installed.getItem(i)).documents.primaryProductId == productId) {
                        installing = true;
                    }
                    else {
                        installing = false;
                    }
                }
            }
        }
        if (available && queuedOrInstalled) {
            return 6;
        }
        if (!available && queuedOrInstalled) {
            return 7;
        }
        if (!available && awaitingDownload && !queuedOrInstalled) {
            return 10;
        }
        if (available && awaitingDownload && !queuedOrInstalled) {
            return 11;
        }
        if (!available && definitionPending && !awaitingDownload && !queuedOrInstalled) {
            return 4;
        }
        if (available && definitionPending && !awaitingDownload && !queuedOrInstalled) {
            return 5;
        }
        if (!installing) {
            if (!available) {
                return 1;
            }
            // For products of book-set kind 1, the parent book set's component store must list
            // this product, and a count of zero returns 12. If the parent or its store is missing,
            // the check is skipped.
            if (document.getBookSetKind() == 1) {
                final Book bookSet = otLibrary.getInstance().getDocumentInfo(document.getInt64AtColumnNamed("parent_bookset_id"));
                BookComponentStore store;
                if (bookSet == null) {
                    store = null;
                }
                else {
                    store = ComparableObject.asType(bookSet.getManager(), BookComponentStore.class);
                }
                if (store != null) {
                    if (((Integer)store.Query(String.format("select count(*) from %1$s where %2$s = %3$d", "components", "product_id", Long.valueOf(productId)), SqliteDataContext.ScalarInt32)).intValue() <= 0) {
                        return 12;
                    }
                }
            }
            if (favorite) {
                return 9;
            }
            return 8;
        }
        else {
            return 12;
        }
    }
    
    /**
     * Wraps the single id in a one-element array and delegates, so the same id filtering applies.
     */
    public final void downloadProduct(final long n, final boolean b) {
        this.downloadProducts(new ObjectArray(Long.class, new Long[] { n }, 1, false), b);
    }
    
    /**
     * Ids of zero or below are skipped. For a collection, only the unavailable documents among
     * extraComponents get definition tasks. A three-component collection also gets an empty entry
     * in bookSetDownloads, which makes isAwaitingDownload report the collection id as awaiting
     * right away. Any other id gets its own definition task.
     */
    public final void downloadProducts(final IndexedSequence indexedSequence, final boolean b) {
        if (indexedSequence != null) {
            final Iterator iterator = indexedSequence.iterator();
            while (iterator.hasNext()) {
                final long longValue = (Long)iterator.next();
                if (longValue <= 0L) {
                    continue;
                }
                final ProductComponents collection = otLibrary.getInstance().getCollection(longValue);
                if (collection != null) {
                    if (collection.componentCount == 3) {
                        synchronized (this.lock) {
                            final ObjectSet set = (ObjectSet)this.bookSetDownloads.getValue(collection.product.GetObjectId());
                            if (set == null) {
                                final ObjectSet set2 = new ObjectSet(new BookProduct[0]);
                                this.bookSetDownloads.put(collection.product.GetObjectId(), set2);
                            }
                        }
                    }
                    final Iterator iterator2 = collection.extraComponents.items.iterator();
                    while (iterator2.hasNext()) {
                        final CollectionComponent collectionComponent = (CollectionComponent)iterator2.next();
                        final LibraryProduct document = otLibrary.getInstance().getDocument(collectionComponent.getInt64AtColumnNamed("component_product_id"));
                        if (document != null && !document.isAvailable()) {
                            final DocumentDefinitionTask definitionTask = new DocumentDefinitionTask(document.GetObjectId(), "product_id", b);
                            this.startDefinitionDownload(definitionTask);
                        }
                    }
                    continue;
                }
                final DocumentDefinitionTask definitionTask2 = new DocumentDefinitionTask(longValue, "product_id", b);
                this.startDefinitionDownload(definitionTask2);
            }
        }
    }
    
    /**
     * Checks, in order, the running tasks of pendingQueue2, any book in n's book set with dominant
     * type 2, and the base active downloads. n is matched against product ids in the first and
     * last checks but is used as a collection id in the second. Each check takes its own lock, and
     * the queue snapshot is scanned after that queue's lock is released.
     */
    public final boolean isQueuedOrInstalled(final long n) {
        final DocumentTaskQueue pendingQueue2 = this.pendingQueue2;
        ObjectArray snapshot;
        synchronized (pendingQueue2.lock) {
            snapshot = pendingQueue2.activeRequests.toTypedList();
        }
        for (int i = 0; i < snapshot.length; ++i) {
            final DocumentDownloadTask documentDownloadTask = ComparableObject.asType(snapshot.elements[i], DocumentDownloadTask.class);
            if (documentDownloadTask != null && documentDownloadTask.document.primaryProductId == n) {
                return true;
            }
        }
        synchronized (this.lock) {
            final ObjectSet set = (ObjectSet)this.bookSetDownloads.getValue(n);
            if (set != null) {
                for (final BookProduct bookProduct : (HashSet<BookProduct>)set.set) {
                    if (bookProduct.getDominantType() == 2) {
                        return true;
                    }
                }
            }
        }
        synchronized (this.lock) {
            final Iterator iterator3 = this.activeDownloads.iterator();
            while (iterator3.hasNext()) {
                final DocumentDownloadTask documentDownloadTask2 = (DocumentDownloadTask)iterator3.next();
                if (documentDownloadTask2 == null) {
                    continue;
                }
                if (documentDownloadTask2.document.primaryProductId == n) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Checks the waiting tasks of pendingQueue2, then whether n has any bookSetDownloads entry
     * (even an empty one), then the base pending queue after currentIndex. Example: with
     * currentIndex 2 and five pending entries, only indices 3 and 4 are compared.
     */
    public final boolean isAwaitingDownload(final long n) {
        final DocumentTaskQueue pendingQueue2 = this.pendingQueue2;
        ObjectArray snapshot;
        synchronized (pendingQueue2.lock) {
            snapshot = pendingQueue2.pendingRequests.toTypedList();
        }
        for (int i = 0; i < snapshot.length; ++i) {
            final DocumentDownloadTask documentDownloadTask = ComparableObject.asType(snapshot.elements[i], DocumentDownloadTask.class);
            if (documentDownloadTask != null && documentDownloadTask.document.primaryProductId == n) {
                return true;
            }
        }
        synchronized (this.lock) {
            final Long key = n;
            if (this.bookSetDownloads.map.containsKey(key)) {
                return true;
            }
        }
        boolean b;
        synchronized (this.lock) {
            int n2 = this.currentIndex + 1;
            b = false;
            for (; !b && n2 < this.pendingQueue.items.size(); ++n2) {
                if (((DocumentDownloadTask)this.pendingQueue.getItem(n2)).document.primaryProductId == n) {
                    b = true;
                }
                else {
                    b = false;
                }
            }
        }
        return b;
    }
    
    /**
     * Handles both download and install tasks. A download task clears the product's entry in
     * UpdateManager settings and retires its book set when complete. On result code 5 it is handed
     * to installQueue and recorded in installed; any other code posts ProductDownloadFailed. An
     * install task leaves installed, and update fetching starts only when installed and the
     * definition queue are both empty.
     */
    @Override
    public final void onResult(final PendingTask queuedTask, final int n) {
        // The base handling runs before any of the book-set or install bookkeeping here.
        super.onResult(queuedTask, n);
        final DocumentDownloadTask documentDownloadTask = ComparableObject.asType(queuedTask, DocumentDownloadTask.class);
        boolean b2 = true;
        if (documentDownloadTask != null) {
            final long productId = documentDownloadTask.document.primaryProductId;
            final UpdateManager instance = UpdateManager.getInstance();
            // The settings entry is removed under UpdateManager's own lock before listeners are
            // told that updates changed.
            synchronized (instance.lock) {
                instance.settings.remove(productId);
            }
            otNotificationCenter.Instance().PostNotification(instance, "LibraryUpdatesAvailable");
            final ProductComponents collection = otLibrary.getInstance().findCollection(productId);
            LongValue longValue;
            if (collection == null) {
                longValue = null;
            }
            else {
                longValue = new LongValue(collection.product.GetObjectId());
            }
            if (longValue != null) {
                synchronized (this.lock) {
                    final ObjectSet set = (ObjectSet)this.bookSetDownloads.getValue(longValue.value);
                    // The book set is finished once none of its products is still in state 1 or 2
                    checkSet: {
                        if (set != null) {
                            for (final BookProduct bookProduct : (HashSet<BookProduct>)set.set) {
                                final int dominantType = bookProduct.getDominantType();
                                if (dominantType == 1 || dominantType == 2) {
                                    break checkSet;
                                }
                            }
                            this.bookSetDownloads.remove(longValue.value);
                            this.bookSetProgress.remove(longValue.value);
                        }
                    }
                }
            }
            BookProduct document;
            if (n == 5) {
                document = documentDownloadTask.document;
                synchronized (this.lock) {
                    final InstallDocumentTask installDocumentTask = new InstallDocumentTask();
                    installDocumentTask.documents = document;
                    this.installQueue.enqueue(installDocumentTask);
                    // Recording the task in installed means getDownloadState reports 12 for the
                    // product from this point until the install result arrives.
                    this.installed.add(installDocumentTask);
                }
                // Products with no positive id skip the finished notification but are still
                // installed.
                if (document.primaryProductId > 0L) {
                    otNotificationCenter.Instance().PostNotification(this, "ProductDownloadFinished", document);
                }
            }
            else {
                document = documentDownloadTask.document;
                otNotificationCenter.Instance().PostNotification(this, "ProductDownloadFailed", document);
            }
        }
        final InstallDocumentTask installDocumentTask2 = ComparableObject.asType(queuedTask, InstallDocumentTask.class);
        if (installDocumentTask2 != null) {
            synchronized (this.lock) {
                this.installed.removeAllOf(installDocumentTask2);
                // Checked under the lock right after the removal, so the last install to finish
                // with no definitions queued is the one that triggers fetchUpdates.
                if (this.definitionQueue.items.size() != 0 || this.installed.items.size() != 0) {
                    b2 = false;
                }
            }
            otNotificationCenter.Instance().PostNotification(this, "ProductInstallComplete", new LongValue(installDocumentTask2.documents.primaryProductId));
            if (b2) {
                UpdateManager.getInstance().fetchUpdates(false, null);
            }
        }
    }
}
