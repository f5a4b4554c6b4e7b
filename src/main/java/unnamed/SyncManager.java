/*
 * Coordinates background sync of managed data sets through one lazily created instance driven by
 * notifications. When a client starts a sync, the run is marked active and counted. When a data
 * set finishes, its sequence number is recorded; once the count reaches zero with no active queue
 * items, listeners are told and a finished notification is posted. Server status updates and
 * changes to two settings requeue data sets, and resyncAll forces every data set into the queue.
 * The instance lock guards counters, progress and weak lists, while the queue's own lock guards
 * its item lists during cancel.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import org.apache.commons.lang3.StringUtils;

public class SyncManager extends ComparableObject
{

	/**
	 * Created on the first getInstance call while holding instanceLock.
	 */
	public static SyncManager instance = null;

	public static final Object instanceLock = new Object();


	/**
	 * Guards counters, progress, flags and the weak lists. Notifications, listener calls and
	 * database queries run after the lock is released.
	 */
	public final Object lock = new Object();

	/**
	 * Syncs started minus syncs finished while syncActive is set; reaching zero with no active
	 * queue items ends the run.
	 */
	public int pendingSyncCount = 0;

	public boolean syncActive = false;

	/**
	 * Progress from 0 to 100, or -1 when no run is in progress.
	 */
	public double percentDone;

	/**
	 * Result of isSyncAllowed at the last change to setting 1301 or 1299; a change from false to
	 * true queues data sets.
	 */
	public boolean lastSyncAllowed = false;

	/**
	 * Latest progress count per sync client, which reportProgress sums into percentDone.
	 */
	public final TypedMap syncClients = new TypedMap(IntValue.class);

	public final SyncStatusThread syncStateStore = new SyncStatusThread();

	public final SyncQueueService syncQueue = new SyncQueueService();

	/**
	 * Read through getLiveObjects snapshots taken under the lock and iterated outside it.
	 */
	public final WeakReferenceList managedDataSets = new WeakReferenceList(Listener.class);

	// Told the signed-in user's id whenever a sync run finishes, so they reload what it brought.
	public final WeakReferenceList listeners = new WeakReferenceList(SeekableTarget.class);

	/**
	 * Set from resyncAll's argument, and cleared when a run ends or on reset.
	 */
	public boolean resyncRequested = false;

	public boolean initialized;

	/**
	 * Set when all syncs were cancelled, so the progress state is cleared before sync starts again.
	 */
	public boolean mNeedsReset = false;


	public SyncManager()
	{
		{
			final SettingsManager instance = SettingsManager.getInstance();

			// Stores 0 under setting 1300 at construction; handleServerStatusUpdate overwrites it
			// when no data set was requeued.
			instance.saveInt64(1300, false, 0);
		}

		this.initialized = false;

		// HandleNotification only receives these four names because of this registration.
		otNotificationCenter.Instance().Register(this, "SyncQueueFinishedSyncForManagedDataSet", "ManagedDataSyncClientStartedNewSync", "SyncServerStatusUpdate", "SettingsChangeEvent");

		return;
	}


	public static SyncManager getInstance()
	{
		synchronized (SyncManager.instanceLock)
		{
			if (SyncManager.instance == null) SyncManager.instance = new SyncManager();

			return SyncManager.instance;
		}
	}


	/**
	 * True only when setting 1301 is on, the account is authenticated, and either the device is
	 * not charging or setting 1299 is on. Both settings default to true. Example: charging with
	 * 1299 off gives false.
	 */
	public static boolean isSyncAllowed()
	{

		final SettingsManager instance = SettingsManager.getInstance();

		final boolean preference = instance.readBool(1301, true);

		final boolean flag = instance.readBool(1299, true);

		final boolean charging = otDevice.getInstance().isCharging();

		final MelvoVioAccountManager instance2 = MelvoVioAccountManager.getInstance();

		final boolean authenticated = instance2.isAuthenticated();

		return preference && authenticated && (!charging || flag);
	}


	/**
	 * Reads the queue reference under the instance lock, then tells each active data set to stop
	 * and empties the queue's lists under the queue's own lock.
	 */
	public final void cancelAllSyncs()
	{
		final SyncQueueService queue;
		synchronized (this.lock)
		{
			queue = this.syncQueue;
		}

		if (queue != null)
		{
			synchronized (queue.mLock)
			{
				for (int count = queue.activeItems.items.size(), i = 0; i < count; ++i)
				{
					final ManagedDataSet client = (ManagedDataSet) queue.activeItems.getItem(i);

					// Each active data set is stopped before the lists that hold it are cleared.
					if (client != null) client.StopCurrentSyncInProgress(false);
				}

				queue.activeItems.Clear();

				queue.pendingItems.Clear();

				final ElementList snapshot = queue.snapshot;

				if (snapshot != null) snapshot.Clear();
			}
		}

		synchronized (this.lock)
		{
			// Progress is left as is here; reset clears it later.
			this.mNeedsReset = true;
		}

		return;
	}


	/**
	 * Clears the progress state left by cancelled syncs.
	 */
	public final void reset()
	{
		// Setting percentDone to -1 marks that no run is in progress, matching the end-of-run
		// state in HandleNotification.
		synchronized (this.lock)
		{
			this.syncClients.Clear();

			this.pendingSyncCount = 0;

			this.syncActive = false;

			this.percentDone = -1.0d;

			this.resyncRequested = false;

			this.mNeedsReset = false;
		}
	}


	/**
	 * Pauses both background services; a loop already servicing finishes its pass first.
	 */
	public final void pauseSync()
	{
		this.syncStateStore.pause();

		this.syncQueue.RequestPause();
	}


	/**
	 * Resumes both background services and, when asked, queues every data set again.
	 */
	public final void resumeSync(final boolean resync)
	{
		this.syncStateStore.resume();

		this.syncQueue.Resume();

		// Passes false, so resyncRequested ends up false after resuming.
		if (resync) this.resyncAll(false);
	}


	public final void addListener(final SeekableTarget listener)
	{
		synchronized (this.lock)
		{
			// A listener already present is not added a second time.
			this.listeners.addIfAbsent(listener);
		}
	}


	/**
	 * Builds a new list of the live data sets from a snapshot taken under the lock, so the caller
	 * can iterate without holding it.
	 */
	public final ElementList getActiveClients()
	{
		final ElementList list = new ElementList();

		ObjectList2 liveObjects;
		synchronized (this.lock)
		{
			liveObjects = this.managedDataSets.getLiveObjects();
		}

		for (int count = liveObjects.items.size(), i = 0; i < count; ++i)
		{
			final ManagedDataSet client = ComparableObject.asType(liveObjects.get(i), ManagedDataSet.class);

			if (client != null) list.add(client);
		}

		return list;
	}


	/**
	 * Stores the client's count, then adds each stored count divided by the total and caps the
	 * result at 100. Example: counts 40 and 60 from two clients with no pending items give 20 + 30
	 * = 50.
	 */
	public final void reportProgress(final IntValue numberDone, final ManagedDataSyncClient client)
	{
		final IntValue userInfo = new IntValue(0);

		synchronized (this.lock)
		{
			this.percentDone = 0.0d;

			this.syncClients.put(client, numberDone);

			// The total counts each reporting client once and each pending queue item once.
			final double total = this.syncClients.map.size() + this.syncQueue.getPendingCount();

			this.syncClients.put(client, numberDone);

			for (final ComparableObject item : (Iterable<ComparableObject>) this.syncClients)
			{
				final IntValue value = (IntValue) this.syncClients.getValue(item);

				if (value != null) this.percentDone += (double) value.number / total;
			}

			if (this.percentDone > 100.0d) this.percentDone = 100.0d;

			userInfo.setNumber((int) this.percentDone);
		}

		// Posted outside the lock with the percentage truncated to an int.
		otNotificationCenter.Instance().PostNotification(this, "SyncManagerPercentDone", userInfo);

		return;
	}


	/**
	 * Acts only on maps whose seed is 12289. Every live data set gets the map's cursor as its
	 * background priority. Only the first data set whose name matches a key with a positive value
	 * is forced and queued.
	 */
	public final void handleServerStatusUpdate(final TimestampedValueMap statusDictionary)
	{
		if (statusDictionary == null) return;

		if (statusDictionary.seed != 12289) return;

		boolean updatedOne = false;

		ObjectList2 liveObjects;
		synchronized (this.lock)
		{ liveObjects = this.managedDataSets.getLiveObjects(); }

		for (int count = liveObjects.items.size(), i = 0; i < count; ++i)
		{
			final ManagedDataSet instance = ComparableObject.asType(liveObjects.get(i), ManagedDataSet.class);

			if (instance == null) continue;

			instance.OverrideDefaultBackgroundSyncPriority(statusDictionary.cursor);

			final OtString managedDataSetName = instance.GetManagedDataSetName();

			final ObjectList keys = statusDictionary.keys;

			// keys and secondaryValues are parallel lists read at the same index j.
			for (int count2 = keys.items.size(), j = 0; j < count2; ++j)
			{
				final OtString key = (OtString) keys.getItem((long) j);

				if (key == null) continue;

				if (!key.equalsIgnoreCase(managedDataSetName)) continue;

				final LongValue itemByName = (LongValue) statusDictionary.secondaryValues.getItem((long) j);

				if (itemByName == null) continue;

				// A missing or non-positive value means no update for this data set.
				if (itemByName.value <= 0L) continue;

				// A data set that is already syncing is left alone; break ends the key search for
				// this data set only.
				if (instance.SyncInProgress()) break;

				final ManagedDataSyncClient syncClient = instance.GetSyncClient();

				if (syncClient != null)
				{
					// Reads sync_state from the newest row of the sync log table.
					final OtString format = OtString.format("SELECT %1$s FROM %2$s ORDER BY id DESC LIMIT 1", "sync_state", "__3a_sync_log__");

					final DisposableHandle2 rawQuery = syncClient.dataStore.database.rawQuery(format.value, null);

					int booleanValue2;
					try
					{
						final SqliteRowReader rowReader = (SqliteRowReader) rawQuery;

						boolean lastSyncSuccessful = false;

						if (rowReader.hasRow())
						{
							final OtString stringValue = rowReader.readString(0);

							if (stringValue != null && stringValue.equalsWithCase("success", true)) lastSyncSuccessful = true;
						}

						booleanValue2 = (lastSyncSuccessful ? 1 : 0);
					} finally
					{
						// The cursor is disposed in finally even if reading throws.
						if (rawQuery != null) rawQuery.Dispose();
					}
					// After an unsuccessful last sync, the newest log timestamp is compared with
					// the device's getTotalStorage value minus 300, and a larger timestamp skips
					// requeueing.
					if (booleanValue2 == 0)
					{
						final OtString format2 = OtString.format("        SELECT MAX(%1$s)         FROM %2$s     ", "timestamp", "__3a_sync_log__");

						final DisposableHandle2 rawQuery2 = syncClient.dataStore.database.rawQuery(format2.value, null);

						long mTimestamp = 0L;
						try
						{
							final SqliteRowReader rowReader2 = (SqliteRowReader) rawQuery2;

							if (rowReader2.hasRow()) mTimestamp = rowReader2.readLong(0);
						} finally
						{
							if (rawQuery2 != null) rawQuery2.Dispose();
						}
						if (mTimestamp > otDevice.getInstance().getTotalStorage() - 300L) break;
					}
				}

				// Marks the data set for its next sync and then queues it.
				instance.ForceNextSync();

				synchronized (this.lock)
				{
					this.syncQueue.requestSync(instance);

					updatedOne = true;
				}

				break;
			}
		}

		// When nothing was queued, the device value is saved under setting 1300.
		if (!updatedOne)
		{
			final long mTimestamp2 = otDevice.getInstance().getTotalStorage();

			synchronized (this.lock)
			{

			}
			final SettingsManager instance2 = SettingsManager.getInstance();

			instance2.saveInt64(1300, false, mTimestamp2);
		}
	}


	@Override
	public final void HandleNotification(final ComparableObject source, final String nameUtf16, final ComparableObject userInfo)
	{
		// Names are compared by reference first and then by content, so an equal string from
		// another source still matches. Notifications posted by this manager are ignored.
		if (source != this && (nameUtf16 == "SyncQueueFinishedSyncForManagedDataSet" || StringUtils.equals(nameUtf16, "SyncQueueFinishedSyncForManagedDataSet")))
		{
			final ManagedDataSet instance = ComparableObject.asType(userInfo, ManagedDataSet.class);

			if (instance == null) return;

			final ManagedDataSyncClient syncClient = instance.GetSyncClient();

			if (syncClient == null) return;

			boolean shouldNotifyDone = false;

			synchronized (this.lock)
			{
				final ObjectList2 liveObjects = this.managedDataSets.getLiveObjects();

				for (int count = liveObjects.items.size(), i = 0; i < count; ++i)
				{
					final ManagedDataSet instance2 = ComparableObject.asType(liveObjects.get(i), ManagedDataSet.class);

					if (instance2 == null) continue;

					// Every live data set whose name matches the finished client, ignoring case,
					// queues the client's sequence number in the state store.
					if (!instance2.GetManagedDataSetName().equalsIgnoreCase(syncClient.managedDataSetName)) continue;

					this.syncStateStore.queueUpdate(syncClient.managedDataSetName, syncClient.cachedSequenceNumber);
				}

				// Finishes that arrive while no run is active are not counted.
				if (this.syncActive)
				{
					--this.pendingSyncCount;

					// The run ends only when no started sync is outstanding and the queue has no
					// active items; progress goes back to -1.
					if (this.pendingSyncCount == 0 && this.syncQueue.getActiveCount() == 0)
					{
						this.percentDone = -1.0d;

						this.resyncRequested = false;

						this.syncActive = false;

						shouldNotifyDone = true;
					}
				}
			}
			// The listener list is snapshotted again under the lock, but listeners and the
			// notification are reached without holding it.
			if (shouldNotifyDone)
			{
				ObjectList2 finishedListeners;
				synchronized (this.lock)
				{ finishedListeners = this.listeners.getLiveObjects(); }

				final long userId = MelvoVioAccountManager.getInstance().getUserId();

				for (int count = finishedListeners.items.size(), i = 0; i < count; ++i)
				{
					final SeekableTarget listener = ComparableObject.asType(finishedListeners.get(i), SeekableTarget.class);

					if (listener != null) listener.seekTo(userId);
				}

				otNotificationCenter.Instance().PostNotification(this, "SyncManagerFinishedSync");
			}

			return;
		}
		// A start counts only when posted by a ManagedDataSyncClient other than this manager.
		if (source != null && source != this && (nameUtf16 == "ManagedDataSyncClientStartedNewSync" || StringUtils.equals(nameUtf16, "ManagedDataSyncClientStartedNewSync")))
		{
			if (ComparableObject.asType(source, ManagedDataSyncClient.class) != null)
			{
				boolean shouldNotifyStart = false;

				synchronized (this.lock)
				{
					// The first start of a run resets progress and per-client counts and announces
					// the run; later starts only increment the count.
					if (!this.syncActive)
					{
						this.syncActive = true;

						this.syncQueue.getActiveCount();

						this.percentDone = 0.0d;

						this.syncClients.Clear();

						shouldNotifyStart = true;
					}

					++this.pendingSyncCount;
				}
				if (shouldNotifyStart) otNotificationCenter.Instance().PostNotification(this, "SyncManagerStartedNewSync");
			}
			return;
		}
		if (nameUtf16 == "SyncServerStatusUpdate" || StringUtils.equals(nameUtf16, "SyncServerStatusUpdate"))
		{
			this.handleServerStatusUpdate(ComparableObject.asType(userInfo, TimestampedValueMap.class));

			return;
		}
		if ((nameUtf16 == "SettingsChangeEvent" || StringUtils.equals(nameUtf16, "SettingsChangeEvent")) && userInfo != null)
		{
			final LongValue instance3 = ComparableObject.asType(userInfo, LongValue.class);

			if (instance3 == null) return;

			final long value = instance3.value;

			// Only ids 1301 and 1299 matter, since they are the settings read by isSyncAllowed.
			if (value == 1301L || value == 1299L)
			{
				final SyncManager manager = getInstance();

				final boolean syncAllowed = isSyncAllowed();

				// Only a change from not allowed to allowed asks each live data set to queue
				// itself if needed; staying allowed does nothing.
				if (syncAllowed && !manager.lastSyncAllowed)
				{
					synchronized (manager.lock)
					{
						final ObjectList2 liveObjects2 = manager.managedDataSets.getLiveObjects();

						for (int count2 = liveObjects2.items.size(), j = 0; j < count2; ++j)
						{
							final ManagedDataSet instance4 = ComparableObject.asType((Listener) liveObjects2.get(j), ManagedDataSet.class);

							if (instance4 == null) continue;

							instance4.QueueForSyncIfNeeded();
						}
					}
				}

				// Recorded on the instance returned by getInstance, not necessarily on this
				// object.
				manager.lastSyncAllowed = syncAllowed;
			}
		}
	}


	/**
	 * Stores quietSync in resyncRequested and clears per-client progress when no data set is
	 * syncing. It then forces and queues every live data set, taking the lock once per data set.
	 */
	public final void resyncAll(final boolean quietSync)
	{
		ObjectList2 liveObjects;
		synchronized (this.lock)
		{
			this.resyncRequested = quietSync;

			// SyncInProgress takes this same lock again; Java monitors are reentrant, so the
			// nested lock does not block.
			if (!this.SyncInProgress())
			{
				this.syncClients.Clear();

				this.pendingSyncCount = 0;
			}

			liveObjects = this.managedDataSets.getLiveObjects();
		}

		for (int count = liveObjects.items.size(), i = 0; i < count; ++i)
		{
			final ManagedDataSet instance = ComparableObject.asType(liveObjects.get(i), ManagedDataSet.class);

			if (instance == null) continue;

			instance.ForceNextSync();

			synchronized (this.lock)
			{
				this.syncQueue.requestSync(instance);
			}
		}
	}


	/**
	 * Returns true as soon as any live data set reports a sync in progress, and false when there
	 * are none.
	 */
	public final boolean SyncInProgress()
	{
		ObjectList2 liveObjects;
		synchronized (this.lock)
		{ liveObjects = this.managedDataSets.getLiveObjects(); }

		for (int count = liveObjects.items.size(), i = 0; i < count; ++i)
		{
			final ManagedDataSet instance = ComparableObject.asType(liveObjects.get(i), ManagedDataSet.class);

			if (instance != null && instance.SyncInProgress())
			{
				boolean shouldReturn = true;

				return shouldReturn;
			}
		}

		boolean shouldReturn;
		shouldReturn = false;

		return shouldReturn;
	}


	/**
	 * When collected, asks both background services to cancel, passing 1000 to each wait.
	 */
	@Override
	public final void finalize()
	{
		this.syncStateStore.RequestCancelAndWait(1000);

		this.syncQueue.RequestCancelAndWait(1000);

		return;
	}
}
