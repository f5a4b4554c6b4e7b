/*
 * Applies an account's purchase and subscription state, fetched over HTTP, to the local library
 * database. syncSubscriptions parses the response body into a ProgressRecord. Inside one
 * data-context transaction it then marks owned products, upserts one SubscriptionRecord per parsed
 * subscription and reconciles its product links, and removes stored subscriptions that are absent
 * from the response. It then deletes the content of products queued along the way, and either
 * deletes library products or clears their owned flag. After the transaction it notifies library
 * listeners and, when a directory is given, writes the raw body to account_state.json.
 */
package unnamed;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashSet;

public final class AccountSubscriptionSync extends BaseRecord {
    /**
     * Library whose managed data context receives every write; it is read once into a local at the
     * start of a sync.
     */
    public otLibrary library;
    public Object fileLock;
    public CancelToken currentToken;
    public Object tokenLock;

    /**
     * Returns the parsed record once the transaction has run, otherwise null. An expectedDuration
     * of zero or less skips the duration check; a positive value must equal the parsed duration.
     * fileDirectory may be null, which only skips the file write.
     */
    public final ProgressRecord syncSubscriptions(HttpResponse response, long expectedDuration, FileDirectory fileDirectory) {
        if (response.isSuccess()) {
            ByteStore readBody = response.readBody();
            if (readBody != null) {
                // The cast throws ClassCastException for any body that is not a ByteStore2, whose
                // bytes and length go to the reader directly.
                ByteStore2 byteArrayStore = (ByteStore2) readBody;
                int length = byteArrayStore.length;
                if (length != 0) {
                    ManifestInputReader manifestInputReader = new ManifestInputReader(byteArrayStore.bytes, length, true);
                    ProgressRecord progressRecord;
                    try {
                        new AccountParser();
                        // The finally block disposes the reader even when parsing throws, so it is
                        // released before the exception leaves the method.
                        progressRecord = AccountParser.parseAccount(manifestInputReader);
                    } finally {
                        manifestInputReader.Dispose();
                    }
                    // Example: expectedDuration 0 accepts any parsed record, while
                    // expectedDuration 3600 accepts only a record whose duration is 3600.
                    if (progressRecord != null && (expectedDuration <= 0L || progressRecord.duration == expectedDuration)) {
                        otLibrary otlibrary = this.library;
                        ManagedDataContext context = otlibrary.GetManagedDataContext();
                        // If the transaction cannot begin, control falls through to return null
                        // and nothing is written.
                        if (context.beginTransaction()) {
                            // startTime holds the ids of products the account owns; each is
                            // fetched or created through getOrCreate with false and flagged
                            // owns_product = 1. The same set is checked again at the end to clear
                            // the flag on products not in it.
                            ObjectSet ownedIds = progressRecord.startTime;
                            for (Long l : (HashSet<Long>) ownedIds.set) {
                                ManagedDataObject product = LibraryProduct.getOrCreate(otlibrary, l, false);
                                if (product != null) {
                                    product.putInt64AtColumnNamed("owns_product", 1L);
                                    product.Save();
                                }
                            }
                            // Ids of every subscription in the response; after the loop, stored
                            // subscriptions not in this set are removed.
                            ObjectSet wordFilter2 = new ObjectSet(new Long[0]);
                            // Snapshot of stored subscription ids taken before any row is
                            // inserted, so only rows that existed before this sync can be removed
                            // below.
                            ElementList queryIuids = context.queryIuids(new SelectQuery(SubscriptionRecord.TableName()), false);
                            // Ids of products whose content is deleted after all subscriptions are
                            // processed; being a set, a product queued twice is handled once.
                            ObjectSet wordFilter22 = new ObjectSet(new Long[0]);
                            for (Subscription2 subscription2 : (ArrayList<Subscription2>) progressRecord.range.items) {
                                wordFilter2.add(subscription2.id);
                                OtString tableName = SubscriptionRecord.TableName();
                                long j2 = subscription2.id;
                                // A row is inserted only when missing, so syncing the same
                                // subscription id again updates the existing row in place.
                                if (!context.isObjectAvailable(j2, tableName, false)) {
                                    context.insertObjectRow(j2, null, SubscriptionRecord.TableName());
                                }
                                ManagedDataObject subscriptionRecord = new SubscriptionRecord(j2, otlibrary);
                                subscriptionRecord.putStringAtColumnNamed("name", new OtString(subscription2.name));
                                subscriptionRecord.putInt64AtColumnNamed("subscription_id", subscription2.subscriptionProductId);
                                subscriptionRecord.putInt64AtColumnNamed("billing_id", subscription2.billingId);
                                int status = subscription2.status;
                                subscriptionRecord.putInt64AtColumnNamed("status", status);
                                subscriptionRecord.putInt64AtColumnNamed("platform", subscription2.source);
                                subscriptionRecord.putInt64AtColumnNamed("billing_period", subscription2.billingType);
                                subscriptionRecord.putInt64AtColumnNamed("will_renew", subscription2.willRenew ? 1L : 0L);
                                CalendarDate calendarDate = subscription2.expiresDate;
                                // A missing date is stored as 0; otherwise the Unix seconds are
                                // truncated to a whole number, e.g. 1500000000.7 is stored as
                                // 1500000000.
                                subscriptionRecord.putInt64AtColumnNamed("expire_date", (long) (calendarDate == null ? 0.0 : calendarDate.toUnixSeconds()));
                                CalendarDate calendarDate2 = subscription2.purchasedDate;
                                subscriptionRecord.putInt64AtColumnNamed("purchase_date", (long) (calendarDate2 == null ? 0.0 : calendarDate2.toUnixSeconds()));
                                subscriptionRecord.putInt64AtColumnNamed("content_type", subscription2.contentType);
                                subscriptionRecord.putInt64AtColumnNamed("selection_slot_count", subscription2.selectionSlotCount);
                                CalendarDate calendarDate3 = subscription2.currentSelectionsExpires;
                                subscriptionRecord.putInt64AtColumnNamed("selection_slot_expiration",
                                        (long) (calendarDate3 == null ? 0.0 : calendarDate3.toUnixSeconds()));
                                subscriptionRecord.Save();
                                ElementList associatedIds = otlibrary.GetAssociatedObjectIds(subscriptionRecord, LibraryProduct.TableName(), 0);
                                int i4 = 0;
                                ObjectSet productIds;
                                // Detach products that are no longer part of this subscription
                                while (true) {
                                    productIds = subscription2.productIds;
                                    // A null association list skips detaching, but productIds has
                                    // already been read, so the attach loop below still runs.
                                    if (associatedIds == null || i4 >= associatedIds.items.size()) {
                                        break;
                                    }
                                    long productId = ((LongValue) associatedIds.getItem(i4)).value;
                                    Long l3 = productId;
                                    if (!productIds.set.contains(l3)) {
                                        LibraryProduct loadProduct = LibraryProduct.get(productId);
                                        if (loadProduct != null) {
                                            otlibrary.DeassociateManagedDataObjects(loadProduct, subscriptionRecord);
                                            // A detached product is queued for content deletion
                                            // only if it is available, not owned, has no valid
                                            // license and is not a book set.
                                            if (loadProduct.isAvailable()) {
                                                DrmItemState license = loadProduct.getLicense();
                                                if (!((LibraryProduct) license.item).ownsProduct() && license.getValidLicense() == null && !loadProduct.isBookSetType()) {
                                                    wordFilter22.add(productId);
                                                }
                                            }
                                        }
                                    }
                                    i4++;
                                }
                                // Every product listed for the subscription is linked, and is
                                // created if needed through getOrCreate with true.
                                for (Long l2 : (HashSet<Long>) productIds.set) {
                                    LibraryProduct getOrCreate = LibraryProduct.getOrCreate(otlibrary, l2, true);
                                    if (getOrCreate != null) {
                                        context.associateObjects(getOrCreate, subscriptionRecord);
                                        // Only for status 2 are linked products that are available
                                        // but neither owned nor validly licensed also queued for
                                        // content deletion.
                                        if (status == 2) {
                                            DrmItemState license = getOrCreate.getLicense();
                                            if (!((LibraryProduct) license.item).ownsProduct() && license.getValidLicense() == null && getOrCreate.isAvailable()) {
                                                wordFilter22.add(l2);
                                            }
                                        }
                                    }
                                }
                            }
                            // Stored subscriptions missing from the response are removed through
                            // the context's delete rules.
                            for (LongValue priorityKey : (ArrayList<LongValue>) queryIuids.items) {
                                Long l4 = priorityKey.value;
                                if (!wordFilter2.set.contains(l4)) {
                                    context.applyDeleteRules(new SubscriptionRecord(priorityKey.value, otlibrary));
                                }
                            }
                            // Runs once per queued id, after every subscription has been
                            // reconciled; ids that no longer load are skipped.
                            for (Long l5 : (HashSet<Long>) wordFilter22.set) {
                                LibraryProduct loadProduct2 = LibraryProduct.get(l5);
                                if (loadProduct2 != null) {
                                    loadProduct2.deleteContent();
                                }
                            }
                            for (LongValue priorityKey : (ArrayList<LongValue>) context.queryIuids(new SelectQuery(LibraryProduct.TableName()), false).items) {
                                LibraryProduct loadFrom = LibraryProduct.loadFrom(priorityKey.value, otlibrary);
                                if (loadFrom == null) {
                                    continue;
                                }
                                int documentType = loadFrom.getDocumentType();
                                // z is true for document types 8, 3 and 4.
                                boolean z = documentType == 8 || documentType == 3 || documentType == 4;
                                Long key = priorityKey.value;
                                // A product absent from endTime is deleted when its type is one of
                                // those or it is unavailable. Any other product is kept, and its
                                // owns_product flag is cleared if its id is not in the owned set.
                                // Example: a kept product 42 missing from startTime gets
                                // owns_product 0.
                                if (!progressRecord.endTime.set.contains(key) && (z || !loadFrom.isAvailable())) {
                                    otlibrary.deleteDocument(loadFrom);
                                } else {
                                    Long objectId = loadFrom.GetObjectId();
                                    if (!ownedIds.set.contains(objectId)) {
                                        loadFrom.putInt64AtColumnNamed("owns_product", 0L);
                                        loadFrom.Save();
                                    }
                                }
                            }
                            // The transaction ends before listeners are notified and before the
                            // file write, so an exception from the write arrives after the
                            // database work has ended.
                            context.endTransaction();
                            otlibrary.notifyChanged(new long[]{-1L}, 29, true);
                            if (fileDirectory != null) {
                                // The raw response body is written, not the parsed record. If the
                                // file cannot be opened, the write is skipped and the record is
                                // still returned.
                                FileEntry2 fileEntry = fileDirectory.openFile(2, "account_state.json");
                                if (fileEntry != null) {
                                    AbstractFile file = AbstractFile.CreateInstance();
                                    try {
                                        file.Open(fileEntry, 2);
                                        file.Write(readBody);
                                    } finally {
                                        file.Dispose();
                                    }
                                    return progressRecord;
                                }
                            }
                            return progressRecord;
                        }
                    }
                }
            }
        }
        // Reached on a failed request, a missing or zero-length body, a null parse, a duration
        // mismatch or a transaction that did not begin.
        return null;
    }
}
