/*
 * Keeps per-window navigation history in the managed database. History events form chains through
 * their parentid column, and each window, identified by source_engine, has a pointer record whose
 * target_event names its current event. findPointer finds the pointer through an SQL join, and can
 * create one. addLocationEvent and addDataEvent append an event after the current one and move the
 * pointer to it. Library changes retarget pointers and splice out events of affected products, and
 * removal and clearing delete records and post "HistoryEventsChanged". The upgrade hooks share
 * sourceEngineTypeUpgradePending, so the pre-data-manager step must run before the post step.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

import java.util.ArrayList;
import java.util.HashSet;

public class AppNavigator
extends ManagedDataSet
implements ManagedDataListener, NavigationHistory, LibraryChangeListener {

    /**
     * Singleton slot, filled only by getInstance.
     */
    public static AppNavigator instance;
    /**
     * Table registry shared by all instances and built once by GetDataModel; every constructor
     * call resets it to null, so the next GetDataModel call rebuilds it.
     */
    public static TableRegistry dataModel;
    public static final Object lock = new Object();
    /**
     * Set by performUpgradePreDataManager when the stored version is below 4, and consumed by
     * performUpgradePostDataManager.
     */
    public boolean sourceEngineTypeUpgradePending;

    /**
     * Construction and the InitContextManager(false, false) call both happen under the lock, so
     * concurrent first callers share one instance and initialization runs once.
     */
    public static AppNavigator getInstance() {
        AppNavigator result;
        synchronized (AppNavigator.lock) {
            if (null == instance) {
                instance = new AppNavigator();
                instance.InitContextManager(false, false);
            }
            result = instance;
        }
        return result;
    }

    /**
     * The context starts as null and must be set before any method that reads mManagedDataContext
     * is called; the new instance registers itself with HandlerRegistry.
     */
    public AppNavigator()
    {
        super("managed_history_events", "History");
        mManagedDataContext = null;
        dataModel = null;
        sourceEngineTypeUpgradePending = false;
        HandlerRegistry.getInstance().register(this);
    }

    // Looks up the history pointer of the given window; optionally creates one if none exists.
    public final MultiTableRecord findPointer(long sourceEngine, boolean allowCreate)
    {
        OtString eventTable = HistoryEvent.TableName();
        OtString pointerTable = MultiTableRecord.TableName();
        String pointerTableName = pointerTable.value;
        String eventTableName = eventTable.value;
        // The pointer table is joined to the event table on the pointer's target_event, and rows
        // are filtered on the event's source_engine, so a pointer is found only through its
        // current event; for window 2 the filter reads "source_engine = 2" and only the first
        // row's id is used.
        OtString query = OtString.format("         SELECT %1$s.id         FROM %2$s         JOIN %3$s ON %4$s.id = %5$s.%6$s         WHERE %7$s = %8$d",
                pointerTableName, eventTableName, pointerTableName, eventTableName, pointerTableName, "target_event", "source_engine", Long.valueOf(sourceEngine));

        DatabaseAccessor database = mManagedDataContext.database;
        // Without a database, null is returned even when allowCreate is true.
        if (null == database) {
            return null;
        }
        database.hasConnection();
        SqliteRowReader reader = database.querySingleByRef(query);
        MultiTableRecord pointer;
        if (null != reader) {
            // If reading fails, the reader is disposed before the exception propagates; on the
            // normal path it is disposed after the branch.
            try {
                if (reader.hasValidRow()) {
                    pointer = this.getPointerById(reader.readLong(0));
                } else {
                    pointer = null;
                }
            } catch (Throwable e) {
                reader.Dispose();
                throw e;
            }
        } else {
            pointer = null;
        }
        if (null != reader) {
            reader.Dispose();
        }
        database.isInTransaction();

        // A newly created pointer gets pointer_type 2 but no target_event here, and the query
        // above finds it only once a caller stores a target_event whose event carries this
        // source_engine.
        if ((null == pointer) && allowCreate) {
            long newId = mManagedDataContext.createObject(MultiTableRecord.TableName(), null);
            if (newId > 0L) {
                pointer = this.getPointerById(newId);
                pointer.putInt64AtColumnNamed("pointer_type", 2L);
            }
            if (null == pointer) {
                otLogger.Instance().LogError(OtString.format("Something has gone wrong. Inserted history pointer is null (window ID %1$d, generated ID %2$d).", Long.valueOf(sourceEngine), Long.valueOf(newId)));
            }
        }

        return pointer;
    }

    @Override
    public final TableRegistry GetDataModel() {
        // Built on first call; it registers the event table, the pointer table and the history
        // content table, in that order.
        if (null == dataModel) {
            dataModel = new TableRegistry();
            TableBuilder eventTable = (TableBuilder) HistoryEvent.tableDefinition.get();
            TableBuilder pointerTable = MultiTableRecord.TableModel();
            TableBuilder contentTable = MultiTableRecord.getHistoryContent();
            dataModel.registerTable(eventTable);
            dataModel.registerTable(pointerTable);
            dataModel.registerTable(contentTable);
        }
        return dataModel;
    }

    @Override
    public final int GetExpectedVersion() {
        // Expected schema version; the upgrade hooks below compare the stored version against 3
        // and 4.
        return 4;
    }

    // Re-targets or deletes history pointers and unlinks events of products that were replaced or removed.
    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs args)
    {
        int changeType = args.changeType;
        // Only change types 10 and 12 are handled; any other type leaves history untouched.
        if (changeType == 10 || changeType == 12) {
            for (Long affectedProduct : (HashSet<Long>) args.productIds.set) {
                long productId = affectedProduct;
                SelectQuery query = new SelectQuery();
                query.setTableName(MultiTableRecord.TableName());
                // The select query has no where clause, so every pointer is examined for each
                // affected product.
                for (LongValue pointerId : (ArrayList<LongValue>) mManagedDataContext.queryIuids(query, false).items) {
                    MultiTableRecord pointer = this.getPointerById(pointerId.value);
                    if (null != pointer && null != pointer.getTargetEvent()) {
                        // Walk to the most recent event of the chain
                        HistoryEvent newestEvent = pointer.getTargetEvent();
                        HistoryEvent replacement = null;
                        if (null != newestEvent) {
                            while (true) {
                                HistoryEvent childEvent = newestEvent.getChildEvent();
                                if (null == childEvent) {
                                    break;
                                }
                                newestEvent = childEvent;
                            }
                        } else {
                            newestEvent = null;
                        }

                        // This first transaction covers only retargeting, so the pointer's new
                        // target is saved before the chain is modified.
                        pointer.mManagedDataContext.beginTransaction();
                        HistoryEvent targetEvent = pointer.getTargetEvent();
                        boolean retargeted;
                        if (null != targetEvent && targetEvent.getInt64AtColumnNamed("productId") == productId) {
                            // Prefer the nearest older event outside the affected product, else the nearest newer one
                            HistoryEvent topEvent = targetEvent;
                            do {
                                topEvent = topEvent.getParentEvent();
                            } while (null != topEvent && topEvent.getInt64AtColumnNamed("productId") == productId);
                            if (null == topEvent) {
                                do {
                                    targetEvent = targetEvent.getChildEvent();
                                } while (null != targetEvent && targetEvent.getInt64AtColumnNamed("productId") == productId);
                                if (null != targetEvent) {
                                    replacement = targetEvent;
                                }
                            } else {
                                replacement = topEvent;
                            }
                            if (null != replacement) {
                                pointer.putInt64AtColumnNamed("target_event", replacement.GetObjectId());
                                pointer.Save();
                                retargeted = true;
                            } else {
                                retargeted = false;
                            }
                        } else {
                            // A pointer at another product's event keeps its target
                            retargeted = true;
                        }
                        pointer.mManagedDataContext.endTransaction();
                        // Unless it was retargeted or kept, the pointer is deleted and its chain is
                        // left unchanged.
                        if (!retargeted) {
                            // Deletion goes through the context's delete rules, and continue skips
                            // the unlinking pass for this pointer.
                            pointer.mManagedDataContext.applyDeleteRules(pointer);
                            continue;
                        }

                        // Unlink the events of the affected product from the chain
                        pointer.mManagedDataContext.beginTransaction();
                        // Starting from the newest event found before retargeting, affected events
                        // at the newest end of the chain are stepped over; they are not relinked.
                        for (; null != newestEvent && newestEvent.getInt64AtColumnNamed("productId") == productId; newestEvent = newestEvent.getParentEvent()) {}
                        HistoryEvent nextEvent;
                        // Each pass climbs through unaffected parents until the parent is
                        // affected, skips the run of affected ancestors, and links the current
                        // event to the first unaffected one. For example, A(1), B(5), C(5), D(1)
                        // gets D.parentid set to A, and the next pass from A ends because A has no
                        // parent.
                        for (; null != newestEvent; newestEvent = nextEvent) {
                            while (true) {
                                nextEvent = newestEvent.getParentEvent();
                                if (null == nextEvent || nextEvent.getInt64AtColumnNamed("productId") == productId) {
                                    break;
                                }
                                newestEvent = nextEvent;
                            }
                            if (null == nextEvent) {
                                break;
                            }
                            do {
                                nextEvent = nextEvent.getParentEvent();
                            } while (null != nextEvent && nextEvent.getInt64AtColumnNamed("productId") == productId);
                            if (null == nextEvent) {
                                // Only affected ancestors remain, so the current event becomes a
                                // chain root.
                                newestEvent.putInt64AtColumnNamed("parentid", 0L);
                                newestEvent.Save();
                                break;
                            }
                            newestEvent.putInt64AtColumnNamed("parentid", nextEvent.GetObjectId());
                            newestEvent.Save();
                        }
                        pointer.mManagedDataContext.endTransaction();
                    }
                }
                // Queued once per product, after all pointers are processed, with the product id
                // and mode 0.
                otTask.Run(new ParentResetTask(this, productId, 0));
            }
        }
    }

    // Add an event in the chain for the given window ID.
    // The first item has no parent, other items indicate the ID of a previous item.
    public final HistoryEvent addHistoryEvent(long sourceEngine, int sourceEngineType, HistoryEvent parent) {
        // Returns null when the record cannot be created or read back, and in that case the
        // parent's child is left in place.
        long id = mManagedDataContext.createObject(HistoryEvent.TableName(), null);
        if (id > 0L) {
            HistoryEvent event = this.getEventById(id);
            if (null != event) {
                event.putInt64AtColumnNamed("source_engine", sourceEngine);
                event.putInt64AtColumnNamed("source_engine_type", sourceEngineType);
                long secondsSinceEpoch = otDevice.getInstance().getTotalStorage();
                event.putDoubleAtColumnNamed("timestamp", secondsSinceEpoch);
                // Day number: the stored value plus the time-zone offset, integer-divided by
                // 86400; for example, 90000 plus an offset of 0 gives day 1.
                event.putInt64AtColumnNamed("days_since_epoch", (secondsSinceEpoch + otDevice.getInstance().getTimeZoneOffsetSeconds()) / 86400L);

                if (null != parent) {
                    // The existing child returned by getChildEvent is turned into a root before
                    // the new event takes the parent's id, so the old forward history is cut off
                    // from this chain.
                    HistoryEvent child = parent.getChildEvent();
                    if (null != child) {
                        // Detach the old child, then queue its path reassignment
                        child.putInt64AtColumnNamed("parentid", 0L);
                        child.Save();
                        long childId = child.GetObjectId();
                        otTask.Run(new ParentResetTask(this, childId, 2));
                    }
                    event.putInt64AtColumnNamed("parentid", parent.GetObjectId());
                }
                // All columns, including parentid, are written with a single save.
                event.Save();
                return event;
            }
        }
        return null;
    }

    /**
     * Each call builds a new wrapper after checking that the id exists in the event table; it
     * returns null when the context is unset or the id is missing.
     */
    public final HistoryEvent getEventById(long id) {
        ManagedDataContext mManagedDataContext = this.mManagedDataContext;
        if ((mManagedDataContext != null)
                && mManagedDataContext.isObjectAvailable(id, HistoryEvent.TableName(), false)) {
            return new HistoryEvent(id, this);
        }
        return null;
    }

    /**
     * Same check against the pointer table; the wrapper is built with mode 0 and the context from
     * GetManagedDataContext.
     */
    public final MultiTableRecord getPointerById(long id) {
        ManagedDataContext mManagedDataContext = this.mManagedDataContext;
        if ((mManagedDataContext != null)
                && mManagedDataContext.isObjectAvailable(id, MultiTableRecord.TableName(), false)) {
            return new MultiTableRecord(id, MultiTableRecord.TableName(), GetManagedDataContext(), 0);
        }
        return null;
    }

    // Adds a location event unless the window's current event already points to the same location.
    public final void addLocationEvent(ReadingLocation inLocation, long sourceEngine, int sourceEngineType) {
        if (null == inLocation) {
            throw new otArgumentNullException("location");
        }

        // Creation is allowed, so a first visit gets a fresh pointer without a target, and the
        // event stays null.
        MultiTableRecord pointer = findPointer(sourceEngine, true);
        BlockRepository mp = null;

        // Determine whether the new location already exists in the chain
        HistoryEvent event = (null == pointer) ? null : pointer.getTargetEvent();
        if (null != event) {
            // The product must match. If the location has a verse location, book, chapter and
            // verse must all be equal; without one, the verse step passes.
            boolean match = event.getInt64AtColumnNamed("productId") == inLocation.productId;
            if (match) {
                long book = event.getInt64AtColumnNamed("book");
                long chapter = event.getInt64AtColumnNamed("chapter");
                long verse = event.getInt64AtColumnNamed("verse");
                otVerseLocation verseLoc = inLocation.getVerseLocation();
                if (null != verseLoc && (book != verseLoc.book || chapter != verseLoc.chapter
                        || verse != verseLoc.verse)) {
                    match = false;
                } else {
                    match = true;
                }
            }
            if (match) {
                long physicalLocation = event.getInt64AtColumnNamed("record");
                long logicalLocation = event.getInt64AtColumnNamed("offset");
                // With a word location, the event's record and offset columns must equal the
                // word's object id and offset. Without one, the block found in the document index
                // must have the stored record id, and when the document info or index is missing,
                // the earlier match stands.
                otEPubWordLocation wordLoc = inLocation.getWordLocation();
                if (null == wordLoc) {
                    Book pInfo = otLibrary.getInstance().getDocumentInfo(inLocation.productId);
                    if (null != pInfo) {
                        mp = pInfo.getDocumentIndex();
                    }
                    if (null != pInfo && null != mp) {
                        DatabaseRecord block = mp.findBlockAt(inLocation.getPhysicalLocation());
                        match = (null != block) && (physicalLocation == block.GetObjectId());
                    }
                } else {
                    match = (physicalLocation == wordLoc.getObjectId()) && (logicalLocation == wordLoc.offset);
                }
            }
            // Do not add a new event if it would look identical to the old one
            if (match) {
                return;
            }
        }

        // The pointer's current event becomes the parent, so the new event follows it and any
        // previous child of that event is detached.
        HistoryEvent newEvent = this.addHistoryEvent(sourceEngine, sourceEngineType, event);
        if (null != newEvent) {
            newEvent.SetLocation(inLocation);
            newEvent.Save();
        }

        if (null != pointer) {
            // The pointer now targets the new event; the notification is posted after every call
            // that gets past the duplicate check.
            pointer.putInt64AtColumnNamed("target_event", newEvent.GetObjectId());
            pointer.Save();
        }

        otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
    }

    public final void addDataEvent(ValueMarker data, long sourceEngine, int sourceEngineType) {
        if (null == data) {
            throw new otArgumentNullException("data");
        }

        // The pointer is created if needed, as in addLocationEvent.
        MultiTableRecord pointer = findPointer(sourceEngine, true);
        HistoryEvent event = pointer.getTargetEvent();
        if (null != event) {
            ManagedDataObject data2 = event.getTargetEvent();
            if (null != data2) {
                // The content record linked to the current event is compared by its "data" string
                // against the fragment's JSON text, and an equal value ends the call without a new
                // event.
                String jsObject = ((ParsingFragment) data).toJsonObject().json.toString();
                // Skip if the current event already holds identical data
                if (data2.getStringAtColumnNamed("data").equalsWithCase(jsObject, true)) {
                    return;
                }
            }
        }

        ManagedDataObject newEvent = addHistoryEvent(sourceEngine, sourceEngineType, event);
        if (null != newEvent) {
            ParsingFragment fragment = (ParsingFragment) data;
            // The event carries the fragment's context product, which is the only location data a
            // data event stores.
            newEvent.putInt64AtColumnNamed("productId", fragment.contextProductId);
            // A separate content row holds the JSON and a type, and it links back to the event
            // through its own target_event column.
            long id = mManagedDataContext.createObject(MultiTableRecord.getHistoryContent().GetTableName(), null);
            if (id > 0L) {
                ManagedDataObject tempObj = new MultiTableRecord(id, this);
                tempObj.putInt64AtColumnNamed("target_event", newEvent.GetObjectId());
                String jsObject = fragment.toJsonObject().json.toString();
                tempObj.putStringAtColumnNamed("data", new OtString(jsObject));

                if (data instanceof ParsingFragment) {
                    tempObj.putInt64AtColumnNamed("type", 1L);
                } else {
                    tempObj.putInt64AtColumnNamed("type", 0L);
                }

                tempObj.Save();
                tempObj.Save();
            }

            // The event is saved, the pointer is moved and listeners are notified only when the
            // event was created.
            newEvent.Save();
            pointer.putInt64AtColumnNamed("target_event", newEvent.GetObjectId());
            pointer.Save();
            otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
        }
    }

    public final HistoryEvent getEventForWindow(long sourceEngine)
    {
        // Lookup without creation; null when the window has no pointer or the pointer has no
        // target.
        MultiTableRecord pointer = findPointer(sourceEngine, false);

        if (null != pointer) {
            return pointer.getTargetEvent();
        }
        return null;
    }

    // Deletes the window's pointer and queues a parent reset for its target event.
    public final void removePointer(long sourceEngine) {
        MultiTableRecord pointer = findPointer(sourceEngine, false);
        if (null == pointer) {
            return;
        }
        HistoryEvent event = pointer.getTargetEvent();
        if (null != event) {
            long eventId = event.GetObjectId();
            // The reset task is queued with the target event's id and mode 1 before the pointer is
            // deleted.
            otTask.Run(new ParentResetTask(this, eventId, 1));
        }
        mManagedDataContext.applyDeleteRules(pointer);
    }

    // Removes the pointers and events of one window, or of all windows when sourceEngine is -1.
    public final void clearHistoryEvents(long sourceEngine) {
        if (sourceEngine != -1L) {
            // Each lookup returns one pointer, so the loop deletes pointers until none is found
            // for this window.
            while (true) {
                MultiTableRecord pointer1 = findPointer(sourceEngine, false);

                if (null == pointer1) {
                    break;
                }

                mManagedDataContext.applyDeleteRules(pointer1);
            }
        } else {
            // With -1, every pointer id is queried and each readable pointer is deleted.
            SelectQuery query = new SelectQuery();
            query.setTableName(MultiTableRecord.TableName());
            ObjectList pointers = mManagedDataContext.queryIuids(query, false);
            if (pointers.items.size() > 0) {
                int size = pointers.items.size();
                for (int i = 0; i < size; i++) {
                    MultiTableRecord pointerRead = getPointerById(((LongValue) pointers.getItem(i)).value);
                    if (null != pointerRead) {
                        mManagedDataContext.applyDeleteRules(pointerRead);
                    }
                }
            }
        }

        SelectQuery query = new SelectQuery();
        query.setTableName(HistoryEvent.TableName());
        // Events are filtered by source_engine only for a single window; with -1 every event is
        // selected.
        if (sourceEngine != -1L) {
            MutableText condition = new MutableText("source_engine");
            condition.appendString(" = ?");
            ItemList args = PathBuilderUtils.newLongValue(sourceEngine);
            query.whereClause = new WhereClause(condition, args);
        }
        ObjectList events = mManagedDataContext.queryIuids(query, false);
        if (events.items.size() > 0) {
            int size = events.items.size();
            for (int i = 0; i < size; i++) {
                HistoryEvent event = getEventById(((LongValue) events.getItem(i)).value);
                if (null != event) {
                    // Each event's content record, if any, is deleted before the event itself.
                    MultiTableRecord recordObj = event.getTargetEvent();
                    if (null != recordObj) {
                        mManagedDataContext.applyDeleteRules(recordObj);
                    }
                    mManagedDataContext.applyDeleteRules(event);
                }
            }
        }
        otNotificationCenter.Instance().PostNotification(this, "HistoryEventsChanged");
    }

    @Override
    public final boolean PrepareDatabaseForFirstUse() {
        // Schema synchronization runs inside a transaction, and its success flag is returned after
        // the transaction ends.
        mManagedDataContext.beginTransaction();
        boolean ok = mManagedDataContext.synchronizeSchema();
        mManagedDataContext.endTransaction();
        return ok;
    }

    @Override
    public final void SyncClientDatabaseHandleChanged() {
        // The schema is synchronized before the base class handles the new handle.
        this.PrepareDatabaseForFirstUse();
        super.SyncClientDatabaseHandleChanged();
    }

    @Override
    public final boolean performUpgradePreDataManager() {
        // Below version 3, the old tables are dropped and their rows in the dirty-items table are
        // deleted.
        if (GetCurrentDatabaseVersion() < 3) {
            // The old history tables are dropped
            mManagedDataContext.database.existsByName("DROP TABLE IF EXISTS history_events");
            mManagedDataContext.database.existsByName("DROP TABLE IF EXISTS history_pointers");
            mManagedDataContext.database.existsByRef(
                    OtString.format("DELETE FROM %1$s WHERE %2$s = '%3$s'", "__1_dirty_items__", "referring_table", "history_events")
            );
            mManagedDataContext.database.existsByRef(
                    OtString.format("DELETE FROM %1$s WHERE %2$s = '%3$s'", "__1_dirty_items__", "referring_table", "history_pointers")
            );
        }

        OtString eventTable = HistoryEvent.TableName();
        DatabaseAccessor database = mManagedDataContext.database;
        OtString reportedTable = HistoryEvent.TableName();
        ObjectList columns = database.database.getTableColumns(reportedTable.value);
        DatabaseAccessor database1 = mManagedDataContext.database;
        String tableName = eventTable.value;
        int tableVersion = database1.getTableVersion(tableName);
        boolean hasSourceEngineType = columns.containsItem(new OtString("source_engine_type"));
        // The event table's version is raised to 2 only when it is below 2 and the
        // source_engine_type column already exists; version 1 with the column becomes 2, and
        // version 1 without it stays 1.
        if (tableVersion < 2 && hasSourceEngineType) {
            mManagedDataContext.database.setTableVersion(2, tableName);
        }

        // Only the flag is set here; the data update waits for performUpgradePostDataManager.
        if (GetCurrentDatabaseVersion() < 4) {
            this.sourceEngineTypeUpgradePending = true;
        }

        return true;
    }

    @Override
    public final boolean performUpgradePostDataManager() {
        if (sourceEngineTypeUpgradePending) {
            // Sets source_engine_type to 1 where source_engine is 1 and to 2 where it is 2, and
            // returns what existsByName reports; without a pending upgrade the result is true.
            return mManagedDataContext.database.existsByName(String.format("                     UPDATE %1$s SET %2$s=1 WHERE %3$s=1;                      UPDATE %1$s SET %2$s=2 WHERE %3$s=2;",
                    HistoryEvent.TableName().value, "source_engine_type", "source_engine"));
        }
        return true;
    }

}
