/*
 * Bundles many small callbacks in one class. Each interface method switches on mode, and every
 * explicit mode appears in just one switch, so a given instance serves one entry point, with
 * first, second and third as its captured inputs. invoke_3 handles a login response or maps
 * related-content query rows. invoke(Object) finishes token auth, forwards analytics manifest
 * responses or stores available library update ids. invoke() registers a device, hands service to
 * the next task or applies store info, while invoke(Object, Object) copies temp tables back into
 * main or queries a neighbouring verse; execute and run ignore mode.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.analytics.IAnalyticsManifest;
import core.otFoundation.analytics.otAnalyticsManifest;
import core.otFoundation.analytics.otAnalyticsManifestLoader;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.items.IRCContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

// The mode selects which captured operation runs; first, second and third hold its captured values.
public final class DispatchRunnable implements Callback, SynchronizationGuard.CriticalSection, PairConsumer, ResultRunnable, VoidAction, BiFunction2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds the mode 2 login-result handler: first is the account manager, second the account
     * name used when storing credentials, and third the callback that receives the outcome.
     */
    public DispatchRunnable(MelvoVioAccountManager first, OtString second, long l, LoginResultCallback third) {
        mode = 2;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void invoke_3(Object o, Object o1) {
        switch (mode) {
            case 2:
                {
                    MelvoVioAccountManager manager = (MelvoVioAccountManager) this.first;
                    OtString account = (OtString) this.second;
                    LoginResultCallback callback = (LoginResultCallback) this.third;
                    JsonObjectWrapper json = (JsonObjectWrapper) o;
                    HttpResponse response = (HttpResponse) o1;
                    manager.getClass();
                    int i = 0;
                    boolean loggedIn = true;
                    boolean succeeded;
                    // Success needs all three: a JSON body, its authenticated flag set, and a
                    // successful HTTP response. json is checked first, so a null body never
                    // reaches isBooleanValue.
                    if (json != null && json.isBooleanValue("authenticated") && response.isSuccess()) {
                        succeeded = true;
                    } else {
                        succeeded = false;
                    }
                    long userId = 0L;
                    long errorCode;
                    String errorMessage;
                    if (succeeded) {
                        Object lock;
                        // Credentials are stored while holding the manager's lock, and succeeded
                        // now reflects whether saving worked. A good server reply that cannot be
                        // saved therefore ends as a failed login with error code 0 and no message.
                        lock = manager.lock;
                        synchronized (lock) {
                            otLogger.Instance()
                                    .LogInfo("Account manager got successful login response - saving to password manager",
                                    "Auth");
                            manager.passwordManager.getClass();
                            otPasswordManager.logAuthDetails("fetched from server via login", json);
                            succeeded = manager.passwordManager.storeCredentials("token.melvovio.com", account.value, json);
                            if (!succeeded) {
                                otLogger.Instance()
                                        .LogError("Account manager failed to save new auth object to keychain!", "Auth");
                            } else {
                                JsonObjectWrapper stored = manager.passwordManager.getAuthentication();
                                manager.passwordManager.getClass();
                                otPasswordManager.logAuthDetails("loaded from keychain after login", stored);
                            }
                            errorCode = 0L;
                        }
                        errorMessage = null;
                    } else if (json != null) {
                        Object[] args = new Object[3];
                        errorCode = json.getLong("errorCode");
                        errorMessage = json.getString("error");
                        otLogger logger = otLogger.Instance();
                        args[0] = errorCode;
                        args[1] = errorMessage;
                        args[2] = response.statusCode;
                        logger.LogWarning(String.format("Account manager got json response from login attempt but not authenticated - code %1$d, message '%2$s', HTTP response %3$d",
                                args), "Auth");
                    } else {
                        // With no JSON the HTTP status becomes the error code, and 0 is turned
                        // into -1, so a failure without a status is never reported with the 0 that
                        // the success path sets. For example, status 401 is reported as 401 and
                        // status 0 as -1.
                        errorCode = response.statusCode;
                        if (errorCode == 0L) {
                            errorCode = -1L;
                        }
                        otLogger.Instance()
                                .LogWarning(String.format("Account manager got login attempt response with no json - response code %1$d",
                                Integer.valueOf(response.statusCode)), "Auth");
                        errorMessage = null;
                    }
                    if (succeeded) {
                        // Login counts only if the authentication read back from the password
                        // manager also says authenticated, not just the server reply.
                        JsonObjectWrapper stored = manager.passwordManager.getAuthentication();
                        if (stored != null ? !stored.isBooleanValue("authenticated") : true) {
                            loggedIn = false;
                        }
                    } else {
                        loggedIn = false;
                    }
                    if (loggedIn) {
                        otLogger.Instance().LogInfo("Account manager has successfully performed login", "Auth");
                        // Once logged in, a pending token upgrade clears the older stored
                        // credential entry by writing an empty user and null data, and resets the
                        // flag, both under the manager lock.
                        synchronized (manager.lock) {
                            if (manager.needsTokenUpgrade) {
                                otLogger.Instance()
                                        .LogDebug("Account manager successfully upgraded to token, clearing old user and password",
                                        "Auth");
                                manager.passwordManager.storeCredentials("melvovio.com", "", null);
                                manager.needsTokenUpgrade = false;
                            }
                        }
                        JsonObjectWrapper stored = manager.passwordManager.getAuthentication();
                        if (stored != null) {
                            // userId stays 0 if nothing is stored, and that 0 is then saved and
                            // sent to listeners.
                            userId = stored.getLong("user_id");
                        }
                        CoreSettings settings = manager.readerSettings;
                        if (settings != null) {
                            // Begin a batch of settings changes for this thread
                            synchronized (settings.lock) {
                                // Batches are keyed by the current thread id, so the end step
                                // below must run on this same thread to find and remove this
                                // batch. An existing batch for the thread is kept and only logged
                                // as a duplicate.
                                long id = Thread.currentThread().getId();
                                if ((ElementList) settings.threadNotifications.getValue(id) != null) {
                                    otLogger.Instance().LogWarning("Duplicate call to BeginBatchSettingsChanges");
                                } else {
                                    ElementList batch = new ElementList();
                                    settings.threadNotifications.put(id, batch);
                                }
                            }
                            // Saved while this thread's batch is open, between the begin and end
                            // steps.
                            settings.saveString(1232, OtString.format("%1$d", userId), false);
                            // End the batch and post the collected changes
                            ObjectList changes;
                            synchronized (settings.lock) {
                                long id = Thread.currentThread().getId();
                                changes = (ObjectList) settings.threadNotifications.getValue(id);
                                settings.threadNotifications.remove(id);
                            }
                            // The batch is posted as one SettingsChangeEvent only when it holds at
                            // least one change; an empty or missing batch posts nothing.
                            if (changes != null && changes.items.size() > 0) {
                                otNotificationCenter.Instance().PostNotification(settings, "SettingsChangeEvent", changes);
                            }
                        }
                        // i was set to 0 at the top and is first used here. Null entries from
                        // getLiveObjects are skipped, and each remaining listener receives the
                        // user id through seekTo.
                        ObjectList2 listeners = manager.listeners.getLiveObjects();
                        int size = listeners.items.size();
                        for (; i < size; i++) {
                            SeekableTarget listener = (SeekableTarget) listeners.get(i);
                            if (listener != null) {
                                listener.seekTo(userId);
                            }
                        }
                    }
                    // The callback runs on every path, with loggedIn, the code, and a message
                    // taken from the reply only in the unauthenticated-JSON case.
                    callback.onResult(loggedIn, errorMessage, errorCode);
                    return;
                }
            case 3:
                {
                    DatabaseConnection connection = (DatabaseConnection) o;
                    MarkerSource rows = (MarkerSource) o1;
                    RCEntityDatabase database = (RCEntityDatabase) this.first;
                    ObjectList2 results = (ObjectList2) this.third;
                    // Mode 3 passes its captured database, row mapper and result list, together
                    // with the connection and rows, straight to RCEntityDatabase.mapRows.
                    RCEntityDatabase.mapRows(database, (BiFunction2) this.second, results, connection, rows);
                    return;
                }
            default:
                {
                    DatabaseConnection connection = (DatabaseConnection) o;
                    MarkerSource rows = (MarkerSource) o1;
                    BookRelatedContentSource reader = (BookRelatedContentSource) this.first;
                    reader.getClass();
                    // A null row source adds nothing. Otherwise the cancel flag is checked before
                    // each step, so cancellation stops the scan between rows and keeps the
                    // entities already added.
                    if (rows != null) {
                        while (!((CancelToken) this.second).cancelled.get()) {
                            SqlStatement statement = (SqlStatement) rows;
                            if (!statement.step()) {
                                return;
                            }
                            long entityId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
                            String type = Sqlite3.sqlite3_column_text16(statement.statementHandle, 1);
                            // Rows whose type column is null are skipped without building
                            // anything.
                            if (type == null) {
                                continue;
                            }
                            ChapterReader database = reader.database;
                            IRCContent entity;
                            // Each test tries identity and then StringUtils.equals, so any string
                            // equal to the literal matches. "book" builds a BookReferenceContent,
                            // "media" is looked up through the database's getIndexAt, "xref_group"
                            // builds a CrossReferenceGroup, and any other type yields null and is
                            // not added.
                            if (type != "book" && !StringUtils.equals(type, "book")) {
                                if (type != "media" && !StringUtils.equals(type, "media")) {
                                    if (type != "xref_group" && !StringUtils.equals(type, "xref_group")) {
                                        entity = null;
                                    } else {
                                        CrossReferenceGroup group = new CrossReferenceGroup(entityId, database);
                                        entity = group;
                                        group.references = new Cache(new ProcessOrderingMapper(group, 0));
                                        group.sourceRange = new Cache(new ProcessOrderingMapper(group, 1));
                                    }
                                } else {
                                    entity = database.getIndexAt(entityId);
                                }
                            } else {
                                BookReferenceContent book = new BookReferenceContent(entityId, (ContentDatabase) database);
                                entity = book;
                                book.htmlFragment = new Cache(new ActionDispatcher(entity, 11));
                            }
                            if (entity != null) {
                                ((ObjectList2) this.third).addItem(entity);
                            }
                        }
                    }
                    return;
                }
        }
    }

    public DispatchRunnable(Object first, int mode, Object second, Object third) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void invoke(Object o) {
        switch (mode) {
            case 0:
                {
                    JsonObjectWrapper json = (JsonObjectWrapper) o;
                    DownloadTask task = (DownloadTask) this.first;
                    // The in-progress flag is cleared and the semaphore released whether or not
                    // authentication succeeded, so a thread waiting on it is let go either way.
                    // The release comes last, so that waiter sees the flag and any bearer-token
                    // change already made.
                    task.getClass();
                    ((AtomicBoolean) this.second).set(false);
                    if (json != null && json.isBooleanValue("authenticated")) {
                        otLogger.Instance().LogInfo("Token Auth successful");
                        task.request.setBearerToken(false);
                    }
                    ((Semaphore) this.third).release();
                    return;
                }
            case 6:
                {
                    HttpResponse response = (HttpResponse) o;
                    // Modes 6 and 7 forward the response, with their captured loader, queue or
                    // manifest, and completion action, to the matching static dispatcher on
                    // otAnalyticsManifestLoader.
                    otAnalyticsManifestLoader.dispatchManifestRangeResponse((otAnalyticsManifestLoader) this.first,
                            (LinkedQueue) this.second, (VoidAction) this.third, response);
                    return;
                }
            case 7:
                {
                    HttpResponse response = (HttpResponse) o;
                    otAnalyticsManifestLoader.dispatchTodaysManifestResponse((otAnalyticsManifestLoader) this.first,
                            (IAnalyticsManifest) this.second, (VoidAction) this.third, response);
                    return;
                }
            default:
                {
                    UpdateManager tracker = (UpdateManager) this.first;
                    UpdateManager sender = (UpdateManager) this.second;
                    Callback callback = (Callback) this.third;
                    ObjectArray ids = (ObjectArray) o;
                    // The tracked id set is replaced as a whole while holding the tracker's lock;
                    // a null id array leaves it empty.
                    synchronized (tracker.lock) {
                        tracker.settings.Clear();
                        if (ids != null) {
                            Iterator iterator = ids.iterator();
                            while (true) {
                                ArrayIterator idIterator = (ArrayIterator) iterator;
                                if (!idIterator.hasNext()) {
                                    break;
                                }
                                Long id = (Long) idIterator.next();
                                id.longValue();
                                tracker.settings.add(id);
                            }
                        }
                    }
                    // The notification is posted after the lock is released, and the callback,
                    // when given, then receives the same array, which may be null.
                    otNotificationCenter.Instance().PostNotification(sender, "LibraryUpdatesAvailable");
                    if (callback != null) {
                        callback.invoke(ids);
                    }
                    return;
                }
        }
    }

    @Override
    public void invoke() {
        switch (this.mode) {
            case 5:
                // Mode 5 forwards its captured manifest, queue and completion action to
                // otAnalyticsManifestLoader.dispatchManifestRangeLoaded.
                otAnalyticsManifestLoader.dispatchManifestRangeLoaded((otAnalyticsManifest) this.first, (LinkedQueue) this.second,
                        (VoidAction) this.third);
                return;
            case 10:
                {
                    DeviceRegistry registry = (DeviceRegistry) this.first;
                    JsonBody body = (JsonBody) this.second;
                    ActionDispatcher completion = (ActionDispatcher) this.third;
                    ReadyGate gate = registry.deviceNotifier;
                    gate.getClass();
                    // Wait until the gate is open, then close it again for the next caller
                    try {
                        Object lock;
                        lock = gate.lock;
                        synchronized (lock) {
                            // Looping on ready covers wakeups that arrive while the gate is still
                            // closed. The waiter that gets through sets ready back to false, so
                            // one opening lets exactly one caller pass.
                            while (!gate.ready) {
                                gate.lock.wait();
                            }
                            gate.ready = false;
                        }
                    } catch (InterruptedException e) {}
                    // The signed POST to devices.php runs once the gate is passed, and also when
                    // the wait was ended by an interrupt. The registry and completion are handed
                    // on in a DispatchingTask for the reply.
                    registry.postSigned(HttpMethod.POST, "devices.php", body, new DispatchingTask(registry, completion, 12));
                    return;
                }
            case 13:
                {
                    PriorityDispatcher dispatcher = (PriorityDispatcher) this.first;
                    ServiceTask current = (ServiceTask) this.second;
                    ServiceTask next = (ServiceTask) this.third;
                    dispatcher.getClass();
                    // Blocks until the current task stops servicing, waiting on its loop-done
                    // condition; an interrupt ends the wait and the handoff still goes on.
                    try {
                        Object condition;
                        condition = current.GetServiceLoopDoneCondition();
                        synchronized (condition) {
                            while (current.IsServicing()) {
                                current.GetServiceLoopDoneCondition().wait();
                            }
                        }
                    } catch (InterruptedException e) {}
                    // next is dropped from the in-flight set under activeLock before dispatch is
                    // tried.
                    synchronized (dispatcher.activeLock) {
                        dispatcher.inFlight.removeKey(next);
                    }
                    // Threads waiting on next's loop-begin condition are woken only when dispatch
                    // succeeds.
                    if (dispatcher.tryDispatch(next)) {
                        Object condition;
                        condition = next.GetServiceLoopBeginCondition();
                        synchronized (condition) {
                            next.GetServiceLoopBeginCondition().notifyAll();
                        }
                    }
                    return;
                }
            default:
                {
                    otLibrary library;
                    // Store info is applied only when its list is non-empty; upgrades go through
                    // fetchStoreInfo first.
                    StoreInfoSyncer syncer = new StoreInfoSyncer(library = (otLibrary) this.first);
                    ObjectList2 storeInfo = (ObjectList2) this.second;
                    if (storeInfo.items.size() > 0) {
                        syncer.applyStoreInfo(storeInfo, false);
                    }
                    ObjectList2 upgrades = (ObjectList2) this.third;
                    if (upgrades.items.size() > 0) {
                        Iterable iterable = StoreInfoSyncer.fetchStoreInfo(upgrades);
                        // If the transaction cannot be started, no upgrade is applied and no
                        // product is touched.
                        if (library.GetManagedDataContext().beginTransaction()) {
                            for (JsonObjectWrapper upgrade : (Iterable<JsonObjectWrapper>) iterable) {
                                syncer.applyBookSetUpgrade(upgrade, false);
                            }
                            library.GetManagedDataContext().endTransaction();
                            // Picks products that belong to a book set upgrade and are still
                            // shown; IFNULL makes a null display_in_library count as 0, so such
                            // rows are left out. For example, a row with book_set_upgrade_id 5 and
                            // display_in_library 1 matches, while one with 5 and null does not.
                            SelectQuery query = new SelectQuery(LibraryProduct.TableName());
                            query.setWhereClause(String.format("%1$s > 0 AND IFNULL(%2$s, 0) = 1", "book_set_upgrade_id",
                                    "display_in_library"), null);
                            ObjectList products = library.PerformFetchRequest(query);
                            if (products != null && products.items.size() > 0) {
                                for (LongValue productId : (ArrayList<LongValue>) products.items) {
                                    LibraryProduct product = library.getDocument(productId.value);
                                    if (product != null) {
                                        // Each match is hidden, its content deleted and the row
                                        // saved; ids with no document are skipped.
                                        product.putInt64AtColumnNamed("display_in_library", 0L);
                                        product.deleteContent();
                                        product.Save();
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 9:
                {
                    DatabaseConnection connection = (DatabaseConnection) o;
                    MarkerSource rows = (MarkerSource) o1;
                    Boolean result;
                    // A null row source yields false, and a source with no rows yields true.
                    if (rows == null) {
                        result = Boolean.FALSE;
                    } else {
                        SqlStatement statement = (SqlStatement) rows;
                        if (!statement.step()) {
                            result = Boolean.TRUE;
                        } else {
                            boolean success = true;
                            // Copy each temp table back into main, collecting the statements that drop it
                            do {
                                Object[] pragmaArgs = new Object[1];
                                Object[] dropArgs = new Object[2];
                                String tableName = Sqlite3.sqlite3_column_text16(statement.statementHandle, 0);
                                // Column 0 is the table name and column 1 the word placed after
                                // DROP. For example, a row (notes, TABLE) queues "DROP TABLE IF
                                // EXISTS temp.notes".
                                dropArgs[0] = Sqlite3.sqlite3_column_text16(statement.statementHandle, 1);
                                dropArgs[1] = tableName;
                                pragmaArgs[0] = tableName;
                                // Drop statements are only collected in the first list here; this
                                // method does not execute them.
                                String dropStatement = String.format("DROP %1$s IF EXISTS temp.%2$s", dropArgs);
                                ((ObjectList2) first).addItem(dropStatement);
                                String pragma = String.format("PRAGMA temp.table_info(%1$s)", pragmaArgs);
                                SchemaFactory columnReader = new SchemaFactory(11);
                                String columns = (String) ((ContentDatabase) second).Query(pragma, columnReader);
                                if (columns.length() != 0) {
                                    String copyStatement = String.format("INSERT OR IGNORE INTO main.%1$s(%2$s) SELECT %2$s FROM temp.%1$s",
                                            tableName, columns);
                                    // INSERT OR IGNORE skips rows that conflict with rows already
                                    // in main. success is ANDed in, so one failed copy makes the
                                    // result false while the loop still copies the remaining
                                    // tables.
                                    success &= ((SqliteDatabaseBackup) third).database.Execute(copyStatement);
                                }
                            } while (statement.step());
                            result = success;
                        }
                    }
                    return result;
                }
            default:
                {
                    otVerseLocation location = (otVerseLocation) o;
                    String direction = (String) o1;
                    VerseRepository repository = (VerseRepository) first;
                    repository.getClass();
                    // Builds a verse query bounded by the location and direction. Direction ">"
                    // sorts by vc_verses.rowid ascending, and any other value, such as "<" or
                    // null, sorts descending.
                    String rangeClause = VerseRepository.verseRangeClause(location, direction);
                    String select = repository.buildVerseSelect((String) second, rangeClause);
                    LazyValue recordLoader = VerseRecord.lazyLoader;
                    String query = String.format("%1$s ORDER BY %2$s.rowid %3$s", select, "vc_verses",
                            ">" != direction && !StringUtils.equals(">", direction) ? "DESC" : "ASC");
                    ActionDispatcher rowReader = new ActionDispatcher((LocationResolver) third, 8);
                    // Rows are read by an ActionDispatcher over the captured LocationResolver, and
                    // the result is cast to otVerseLocation.
                    return (otVerseLocation) ((SqliteDataContext) repository.dataSource).Query(query, (BiFunction2) rowReader);
                }
        }
    }

    @Override
    public Object execute() {
        TransportContext context = (TransportContext) this.second;
        try {
            // Looks up the scheduler's private method by name and parameter types and calls it on
            // first with the transport context and event. Reflection failures, and exceptions
            // thrown by the method itself as InvocationTargetException, are rethrown as
            // IllegalStateException.
            java.lang.reflect.Method section = DefaultScheduler.class.getDeclaredMethod("lambda$schedule$0", TransportContext.class, EventInternal.class);
            section.setAccessible(true);
            return section.invoke((DefaultScheduler) first, context, (EventInternal) third);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void run(Object o) {
        // Receives the loaded bitmap and shows the verse-of-the-day notification with the captured
        // context, string and pending intent.
        Bitmap bitmap = (Bitmap) o;
        VerseOfTheDayAlarmReceiver.showNotification((Context) first, (String) second, (PendingIntent) third, bitmap);
    }
}
