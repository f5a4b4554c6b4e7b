/*
 * Moves logged analytics events from the database into JSON batches and hands each stored batch to
 * a reporter. ProcessBatchesAsync queues a BatchingTask, which reads all stored events and asks
 * the manifest loader for the manifests covering their dates. In the loader's callback it sorts
 * each event by its manifest's behavior flags into dropped, logged into a batch, kept as a
 * breadcrumb, or more than one of these. Batches are saved and posted as they fill, and finished
 * events are deleted in one statement at the end. OnResume also re-posts every batch row still
 * stored.
 */
package core.otFoundation.analytics;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.tasks.otAsyncTask;

import java.util.Iterator;

import unnamed.AsyncTaskQueue;
import unnamed.CalendarDate;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ContextFactory;
import unnamed.ServiceConnector;
import unnamed.DatabaseConnection;
import unnamed.ElementList;
import unnamed.JsonArrayList;
import unnamed.LinkedQueue;
import unnamed.LongValue;
import unnamed.ManifestLoader;
import unnamed.MultiplexAdapter;
import unnamed.ObjectList2;
import unnamed.SavepointTransaction;
import unnamed.SqliteDataContext;
import unnamed.StringUtil;

public class otAnalyticsBatchCreator extends ComparableObject implements IAnalyticsBatchCreator {
    /**
     * Number of events at which a batch is saved and a new one begun; GetMaxEventsPerBatch also
     * reports it.
     */
    public static final int MAX_BATCH_EVENTS = 10;
    /**
     * Most breadcrumb events held at once; any popped beyond this are marked for deletion.
     */
    public static final int MAX_BREADCRUMB_EVENTS = 10;
    private ContextFactory _contextFactory;
    private IAnalyticsManifestLoader _manifestLoader;
    private IAnalyticsReporter _reporter;
    private AsyncTaskQueue _taskPool;

    public static class BatchingTask extends otAsyncTask {
        private ContextFactory _contextFactory;
        /**
         * Passed to the reporter as the entireQueue argument of PostAsync for every batch this
         * task saves.
         */
        private boolean _flush;
        private IAnalyticsManifestLoader _manifestLoader;
        private IAnalyticsReporter _reporter;

        public BatchingTask(ContextFactory context, IAnalyticsReporter reporter, IAnalyticsManifestLoader loader, boolean flushAll) {
            this._manifestLoader = loader;
            this._contextFactory = context;
            this._reporter = reporter;
            this._flush = flushAll;
        }

        public String TaskName() {
            return "com.sampleapp.otBatchCreator";
        }

        @Override
        public void doTask(CancelToken cancelToken) {
            // Cancellation is checked only here, before the database is touched; the loader
            // callback does not check it again.
            if (cancelToken.cancelled.get()) {
                OnComplete();
                return;
            }
            SqliteDataContext dataContext = ((ServiceConnector) this._contextFactory).openSession();
            // Reads the id of every stored event and loads each as a full event record; the last
            // one's timestamp becomes the end of the manifest date range.
            Iterable iterate = dataContext.Query(otAnalyticsEvent.TableName(), "id");
            CalendarDate lastDate = null;
            LinkedQueue events = new LinkedQueue(otAnalyticsEvent.class);
            LinkedQueue manifests = new LinkedQueue(IAnalyticsManifest.class);
            Iterator it = iterate.iterator();
            while (it.hasNext()) {
                otAnalyticsEvent analyticsEvent = new otAnalyticsEvent(((Long) it.next()).longValue(), dataContext);
                events.push(analyticsEvent);
                lastDate = analyticsEvent.EventTimestamp();
            }
            // With no stored events, the loader is never called.
            if (events.size <= 0) {
                OnComplete();
                return;
            }
            ManifestLoader firstNode = events.head;
            // The range runs from the head event's timestamp to lastDate. All further work happens
            // in this callback, so the task completes only when the loader invokes it.
            this._manifestLoader.LoadManifestRange(manifests, (firstNode != null ? (otAnalyticsEvent) firstNode.source : null).EventTimestamp(), lastDate, () -> {
                // Without manifests no event can be classified, so every event stays in the table
                // for a later run.
                if (manifests.size > 0) {
                    IAnalyticsManifest manifest = (IAnalyticsManifest) manifests.pop();
                    LinkedQueue breadcrumbs = new LinkedQueue(otAnalyticsEvent.class);
                    ElementList eventPKs = new ElementList();
                    // Each outer pass starts with no batch; the inner loop breaks back here when a
                    // batch fills.
                    while (true) {
                        IAnalyticsBatchJson batchJson = null;
                        while (true) {
                            if (events.size > 0) {
                                otAnalyticsEvent event = (otAnalyticsEvent) events.pop();
                                event.EventTimestamp();
                                // At most one manifest is popped per event, so the active manifest
                                // only moves forward, one step at a time.
                                if (manifests.size > 0) {
                                    ManifestLoader head = manifests.head;
                                    // Move on to the next manifest once the event's date has reached it
                                    if (StringUtil.compareVersions(((IAnalyticsManifest) (head != null ? head.source : null)).GetVersion(), event.EventTimestamp().formatWith("yyyy-MM-dd")) <= 0) {
                                        manifest = (IAnalyticsManifest) manifests.pop();
                                    }
                                }
                                // If the current manifest is not initialized, this event and all
                                // later ones are never marked for deletion and so remain stored;
                                // processing goes straight to the finish-up block.
                                if (manifest.IsInitialized()) {
                                    int behavior = manifest.GetEventBehavior(event.EventContext(), event.EventName());
                                    int type = manifest.GetEventType(event.EventContext(), event.EventName());
                                    // The Ignore flag wins: the event is only deleted, even if
                                    // other bits are also set.
                                    if ((behavior & 1) == 1) {
                                        long eventId = event.GetObjectId();
                                        eventPKs.add(new LongValue(eventId));
                                    } else {
                                        // Events already marked handled, which this task does to
                                        // leftover breadcrumbs, are not logged a second time.
                                        if ((behavior & 2) == 2 && !event.EventHandled()) {
                                            JsonArrayList breadcrumbParams = new JsonArrayList();
                                            // Only conversion-type events carry breadcrumbs; each
                                            // held breadcrumb, walked from the head along the
                                            // owner links, becomes one "[context]: name" string.
                                            if ((type & 2) == 2) {
                                                ObjectList2 bcL = new ObjectList2(breadcrumbs.itemClass);
                                                for (ManifestLoader bc = breadcrumbs.head; bc != null; bc = (ManifestLoader) bc.owner) {
                                                    bcL.addItem(bc.source);
                                                }
                                                Iterator bcIt = bcL.toTypedList().iterator();
                                                while (bcIt.hasNext()) {
                                                    otAnalyticsEvent breadcrumb = (otAnalyticsEvent) bcIt.next();
                                                    breadcrumbParams.addString(String.format("[%1$s]: %2$s", new Object[]{breadcrumb.EventContext(), breadcrumb.EventName()}));
                                                }
                                            }
                                            // The batch is created lazily, so a run with no
                                            // loggable events saves no batch.
                                            if (batchJson == null) {
                                                batchJson = new otAnalyticsBatchJson();
                                            }
                                            batchJson.AddEvent(event.EventId(), event.EventTimestamp(), event.EventContext(), event.EventName(), event.EventParams(), breadcrumbParams);
                                        }
                                        // With the Breadcrumb flag the event is kept instead of
                                        // deleted, and pushing an eleventh breadcrumb pops one and
                                        // marks it for deletion. Without the flag, the event is
                                        // deleted once handled.
                                        if ((behavior & 4) == 4) {
                                            breadcrumbs.push(event);
                                            while (breadcrumbs.size > otAnalyticsBatchCreator.MAX_BREADCRUMB_EVENTS) {
                                                otAnalyticsEvent cleanedEvent = (otAnalyticsEvent) breadcrumbs.pop();
                                                long cleanedEventId = cleanedEvent.GetObjectId();
                                                eventPKs.add(new LongValue(cleanedEventId));
                                            }
                                        } else {
                                            long eventId2 = event.GetObjectId();
                                            eventPKs.add(new LongValue(eventId2));
                                        }
                                    }
                                    // With 23 loggable events, batches of 10 and 10 are saved here
                                    // and the remaining 3 in the finish-up block.
                                    if (batchJson != null && batchJson.GetEventCount() >= otAnalyticsBatchCreator.MAX_BATCH_EVENTS) {
                                        SaveBatch(dataContext, batchJson, this._flush);
                                        break;
                                    }
                                    continue;
                                }
                            }
                            // Out of events or the manifest is not initialized: finish up
                            if (batchJson != null) {
                                SaveBatch(dataContext, batchJson, this._flush);
                            }
                            // Breadcrumbs still held stay in the table but are marked handled and
                            // saved, so a later run can use them as breadcrumbs without logging
                            // them again.
                            while (breadcrumbs.size != 0) {
                                otAnalyticsEvent event2 = (otAnalyticsEvent) breadcrumbs.pop();
                                event2.SetEventHandled(true);
                                event2.Save();
                            }
                            // Deletions run once, after every batch has been saved, with the
                            // marked ids joined by commas into the IN list.
                            dataContext.Execute(String.format("DELETE FROM %1$s WHERE id IN (%2$s)", new Object[]{otAnalyticsEvent.TableName(), eventPKs.joinWithSeparator(", ").value}));
                            OnComplete();
                            return;
                        }
                    }
                } else {
                    OnComplete();
                }
            });
        }

        private void SaveBatch(DatabaseConnection connection, IAnalyticsBatchJson batchJson, boolean flush) {
            long batchJsonId;
            // The batch row is inserted inside a transaction; its row id is read before the
            // commit, and posting starts only after the commit.
            SavepointTransaction transaction = connection.BeginTransaction();
            try {
                otAnalyticsBatch batch = new otAnalyticsBatch(connection, batchJson.GetBatchId());
                batch.SetBatchJson(batchJson.GetJsonString());
                batch.Save();
                batchJsonId = batch.GetObjectId();
                transaction.commit();
            } catch (Throwable th) {
                if (transaction != null) {
                    transaction.Dispose();
                }
                throw th;
            }
            transaction.Dispose();
            // The reporter gets the row id plus a BatchRowMapper, so it can reload the batch from
            // a connection.
            this._reporter.PostAsync(batchJsonId, flush, new BatchRowMapper());
        }

        public static otAnalyticsBatch batchFromId(DatabaseConnection connection, Long batchJsonId) {
            return createBatch(connection, batchJsonId);
        }

        private static otAnalyticsBatch createBatch(DatabaseConnection connection, Long batchJsonId) {
            return new otAnalyticsBatch(batchJsonId.longValue(), connection);
        }
    }

    @Override
    public void ProcessBatchesAsync() {
        ProcessBatchesAsync(false);
    }

    @Override
    public void ProcessBatchesAsync(boolean flushAll) {
        // Each call queues a new task, and each task reads the event table when it runs.
        this._taskPool.enqueue(Task(flushAll));
    }

    public otAnalyticsBatchCreator(ContextFactory contextFactory, IAnalyticsReporter reporter, IAnalyticsManifestLoader manifestLoader) {
        // All three collaborators are required; the first null one found is named in the
        // exception.
        if (contextFactory == null) {
            throw new otArgumentNullException("contextFactory");
        } else if (reporter == null) {
            throw new otArgumentNullException("reporter");
        } else if (manifestLoader == null) {
            throw new otArgumentNullException("manifestLoader");
        } else {
            this._contextFactory = contextFactory;
            this._reporter = reporter;
            this._manifestLoader = manifestLoader;
            this._taskPool = new AsyncTaskQueue();
        }
    }

    public static otAnalyticsBatch batchForId(DatabaseConnection connection, Long batchId) {
        return newBatchForId(connection, batchId);
    }

    private static otAnalyticsBatch newBatchForId(DatabaseConnection connection, Long batchId) {
        return new otAnalyticsBatch(batchId.longValue(), connection);
    }

    @Override
    public int GetMaxEventsPerBatch() {
        return MAX_BATCH_EVENTS;
    }

    @Override
    public void OnResume() {
        // First queues a task for stored events, then re-posts every row id currently in the batch
        // table.
        ProcessBatchesAsync();
        for (Long id : (Iterable<Long>) ((ServiceConnector) this._contextFactory).openSession().Query(otAnalyticsBatch.TableName())) {
            this._reporter.PostAsync(id.longValue(), new MultiplexAdapter(18));
        }
    }

    public otAsyncTask Task(boolean flushAll) {
        // The task shares this creator's factory, reporter and loader; flushAll reaches every
        // PostAsync the task makes.
        return new BatchingTask(this._contextFactory, this._reporter, this._manifestLoader, flushAll);
    }
}
