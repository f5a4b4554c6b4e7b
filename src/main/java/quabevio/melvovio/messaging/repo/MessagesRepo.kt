/*
 * Keeps one shared list of readable messages and builds and registers an InstallInfo that
 * describes this install with DeviceRegistry. The message list and the last fetch time live in the
 * companion object, so every instance sees the same cache. Most public flows are callbackFlows
 * that emit a current value at once and then re-emit when a preference, notification or consent
 * change arrives. trustConsentState updates the device before its first emission, and
 * refreshMessages and the program registration both wait on it. Messages are fetched only when
 * consent equals 2 and messages are enabled.
 */
package quabevio.melvovio.messaging.repo

import android.content.SharedPreferences
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.preference.PreferenceManager
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.TimesRanTracker
import quabevio.melvovio.common.atomic
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister
import quabevio.melvovio.fragments.library.util.CoreListCreator
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.melvovio.bible.ui.settings.NotificationSettingsFragment
import core.otBook.library.otLibrary
import core.otFoundation.application.otApplication
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.device.otDevice
import core.otFoundation.logging.otSessionStatus
import core.otFoundation.settings.MelvoVioAccountManager
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import unnamed.ActionDispatcher
import unnamed.AppNavigator
import unnamed.ComparableObject
import unnamed.ConsentManager
import unnamed.DataMarker
import unnamed.DeviceRegistry
import unnamed.IndexedSequence
import unnamed.InstallInfo
import unnamed.JsonArrayList
import unnamed.JsonObjectWrapper
import unnamed.ObjectList2
import unnamed.OtString
import unnamed.ReadableMessage
import unnamed.SettingsManager
import unnamed.TrustChangeListener
import unnamed.TypedMap
import unnamed.VerseImageManager
import unnamed.HistoryEvent

class MessagesRepo : IMessagesRepo {

    /**
     * Companion state is shared by all MessagesRepo instances, so badgeCount and getMessage on any
     * instance observe the same list.
     */
    companion object {
        private const val FIREBASE = "firebase_messaging"
        /**
         * -1 marks "never fetched": now minus -1 is always above 3600000 for a real clock, so the
         * first refresh always fetches.
         */
        private var lastMessagesRetrievalTime: Long = -1
        /**
         * Guards the hour check and the fetch start in refreshMessages so concurrent callers take
         * turns.
         */
        private val cachedMessagesLock = Any()

        private val _messages = MutableStateFlow<List<ReadableMessage>>(listOf())
        val messages: StateFlow<List<ReadableMessage>> = _messages.asStateFlow()
    }

    /**
     * Runs a database query, hence WorkerThread. Gathers recent Bibles, first-run choices and
     * device facts into a fresh InstallInfo on every call. It never reads DeviceRegistry itself.
     */
    @WorkerThread
    private fun createDevice(trustConsentState: Boolean): InstallInfo {
        val syncManager = AppNavigator.getInstance()
        // Products of the 300 latest verse history entries, weighted by recency
        val recentResume = String.format(
            "        WITH recent(id, ts) AS              (SELECT rowid, %2\$s               FROM %1\$s              WHERE %4\$s = 1 AND %5\$s > 0 AND %6\$s > 0 AND %7\$s > 0              ORDER BY %2\$s DESC LIMIT 300)                  SELECT %3\$s, sum(%2\$s-(SELECT min(ts) FROM recent)) as weight         FROM %1\$s, recent USING(id)         GROUP BY %3\$s         ORDER BY weight DESC     ",
            HistoryEvent.TableName().value,
            "timestamp",
            "productId",
            "source_engine",
            "book",
            "chapter",
            "verse"
        )
        // Weight example: recent rows at ts 100, 150 and 180 give a min of 100, so one product
        // with rows at 150 and 180 gets 50 + 80 = 130.
        val bibleIdList = ObjectList2(java.lang.Long::class.java)
        val accessor = syncManager.GetManagedDataContext().database
        // A null query result leaves the list empty. Dispose sits in finally so the result is
        // released even if readLong or getDocument throws.
        accessor?.querySingleByName(recentResume)?.apply {
            try {
                // Stops after three Bible ids or when hasRow is false. Rows whose document is not
                // a Bible, or is not found, are skipped but still consumed.
                while (bibleIdList.items.size < 3 && hasRow()) {
                    val id = this.readLong(0)
                    val document = otLibrary.getInstance().getDocument(id)
                    if (document?.isBible() == true) {
                        bibleIdList.addItem(id)
                    }
                }
            } finally {
                Dispose()
            }
        }
        val bibles = bibleIdList.toTypedList()
        val coreProducts = CoreListCreator.createCoreListLong(FirstRunUtil.products)
        val coreInterests = CoreListCreator.createCoreListString(FirstRunUtil.interests)

        // The install id is the device display name, not a generated identifier.
        val m_name = otDevice.getInstance().displayName

        val res = InstallInfo()
        res.installId = m_name
        res.metadata = JsonObjectWrapper()
        res.programs = JsonObjectWrapper()
        res.funnels = TypedMap(java.lang.Boolean::class.java)
        res.channels = TypedMap(java.lang.Boolean::class.java)

        val appVersion = otApplication.Instance().GetBuildId().version.value
        // Stays empty unless consent was granted, so firebase_token is sent as an empty string
        // without consent.
        var pushToken: String? = ""

        if (trustConsentState) {
            pushToken = FirebaseTokenPersister.token
        }
        res.metadata.putLong(MelvoVioAccountManager.getInstance().userId, "customer_id")
        res.metadata.putString("bundle_id", QuabeVioApplication.getInstance().packageName)

        // Strip the last two characters from the build id
        res.metadata.putString("app_version", appVersion.substring(0, appVersion.length - 2))
        otDevice.getInstance().onResume()
        val device = Build.MODEL
        // An empty country still yields a trailing underscore, for example "en_".
        val language = Locale.getDefault().language + "_" + Locale.getDefault().country


        res.metadata.putString("device", device)
        res.metadata.putString("os_name", "android")
        res.metadata.putString("os_version", Build.VERSION.RELEASE)
        res.metadata.putString("timezone", TimeZone.getDefault().id)
        res.metadata.putString("locale", language)
        res.metadata.putLong(TimesRanTracker.get(), "app_use_count")
        res.metadata.putLong(otApplication.Instance().GetTotalTimeInApp(), "total_time_seconds")
        res.metadata.putString("preferred_bibles", OtString.joinLongs(bibles))
        val productIds = JsonArrayList()
        (coreProducts.items as List<Long>).forEach { productIds.array.put(it) }
        res.metadata.putArray("first_run_selected", productIds)
        if (coreInterests.items.size > 0) {
            val interests = JsonArrayList()
            (coreInterests.items as List<String>).forEach { interests.addString(it) }
            res.metadata.putArray("first_run_interests", interests)
        }
        res.metadata.putString("platform_id", otDevice.getInstance().osVersion)
        res.metadata.putString("firebase_token", pushToken)
        res.metadata.putBoolean("push_enabled", trustConsentState)
        // Reads a boolean setting by numeric key, defaulting to false when unset.
        val votdEnabled = SettingsManager.getInstance()
            .readBool(1352, false)
        res.metadata.putBoolean("votd_enabled", votdEnabled)
        return res
    }

    /**
     * Emits the registry's existing device at once. Otherwise it builds one, stores it under the
     * registry lock, and emits it from the dispatcher callback. The flow never completes on its
     * own: awaitClose keeps it open until the collector is cancelled. Consent 2 becomes
     * push-enabled.
     */
    private fun getOrCreateDevice(trustConsentState: Int): Flow<DataMarker> = callbackFlow {
        // An ObjectRef lets the dispatcher lambda read the device assigned afterwards in this
        // block.
        val deviceRef = Ref.ObjectRef<DataMarker>()
        deviceRef.element = DeviceRegistry.getInstance().device
        deviceRef.element?.also {
            trySend(deviceRef.element)
        } ?: run {
            // We need to create and/or register a device
            val device = createDevice(trustConsentState == 2)
            deviceRef.element = device
            val registry = DeviceRegistry.getInstance()

            val action = ActionDispatcher(
                {
                    trySend(deviceRef.element)
                }, 4
            )
            // The device is stored before runIfSameDevice is called, so the registry already holds
            // it during that call.
            synchronized(registry.lock) {
                registry.device = device
            }
            registry.runIfSameDevice(device, action)
        }

        awaitClose()
    }

    /**
     * Always rebuilds the InstallInfo. With a device already registered, it passes the new one
     * with no action. Otherwise it stores it under the lock first and passes a dispatcher without
     * a callback.
     */
    private fun updateDevice(trustConsentState: Int) {
        val device = createDevice(trustConsentState == 2)

        // Create or update the device
        val registry = DeviceRegistry.getInstance()
        if(registry.device != null)
            registry.runIfSameDevice(device, null)
        else{
            synchronized(registry.lock) {
                registry.device = device
            }
            val action = ActionDispatcher(null, 4)
            registry.runIfSameDevice(device, action)
        }

    }

    /**
     * Sends 0 at once, then recomputes on every change of messages or badgingEnabled. Example:
     * five messages with two unread and badging on sends 2; with badging off it sends 0 but still
     * logs 2.
     */
    override val badgeCount: Flow<Int> get() = callbackFlow {
        trySend(0)
        var previousUnread by atomic(0)
        // Built on the flow's own context so the collector is cancelled when the flow closes.
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            messages
                .combine(badgingEnabled) { messages, badging ->
                    Pair(messages, badging)
                }
                .collectLatest { (messages, badging) ->
                    if (messages.isNotEmpty()) {
                        // Count the unread messages
                        var loadIndex = 0
                        for (message: ReadableMessage in messages) {
                            if (!message.isRead) {
                                ++loadIndex
                            }
                        }

                        // Badging turned off in the notification settings: show no count
                        if (!badging) {
                            trySend(0)
                        } else if (loadIndex > 0) {
                            trySend(loadIndex)
                        } else {
                            trySend(0)
                        }

                        // The unread count is logged whether or not badging is on.
                        otSessionStatus.Instance().LogStateForKeyAsString(
                            "session_main_badge_count",
                            loadIndex.toString()
                        )
                        previousUnread = loadIndex
                    } else {
                        trySend(0)
                    }

                }
        }
        awaitClose()
    }

    /**
     * Emits the current badging state, then re-reads it on each MessagingPreferenceChanged
     * notification, which setBadgingEnabled posts.
     */
    override val badgingEnabled: Flow<Boolean> get() = callbackFlow {
        // Send whatever our current state is
        trySend(VerseImageManager.isBadgingEnabled())

        val listener = object : ComparableObject() {
            fun registerForNotifications() {
                otNotificationCenter.Instance()
                    .Register(this, "MessagingPreferenceChanged")
            }

            fun unregisterForNotifications() {
                otNotificationCenter.Instance().Unregister(
                    this,
                    "MessagingPreferenceChanged"
                )
            }

            // Called by the notification center for every note this object is registered for.
            override fun HandleNotification(
                observed: ComparableObject?,
                note: String?,
                data: ComparableObject?
            ) {
                // Other notes are ignored even if delivered.
                if (note == "MessagingPreferenceChanged") {
                    trySend(VerseImageManager.isBadgingEnabled())
                }
            }

            // Registration happens as the object is constructed, and awaitClose below undoes it
            // when the collector stops.
            init {
                registerForNotifications()
            }
        }

        awaitClose {
            listener.unregisterForNotifications()
        }
    }

    /**
     * Sends null first, then, on each list change, every message whose id matches ignoring case.
     * If no message matches, null stays the last value, and duplicates are each sent.
     */
    override fun getMessage(messageId: String): Flow<ReadableMessage?> = callbackFlow {
        trySend(null)
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            messages.collectLatest { messages ->
                for (message: ReadableMessage in messages) {
                    if (message.id.equals(messageId, true)) {
                        trySend(message)
                    }
                }
            }
        }
        awaitClose()
    }

    /**
     * Reads TOGGLE_ALL_NOTIFICATIONS with a default of true. The listener re-reads that key after
     * each change, including writes from setMessagesEnabled.
     */
    override val messagesEnabled: Flow<Boolean> get() = callbackFlow {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
        val enabled = sharedPreferences.getBoolean(
            NotificationSettingsFragment.TOGGLE_ALL_NOTIFICATIONS,
            true
        )

        trySend(enabled)

        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == NotificationSettingsFragment.TOGGLE_ALL_NOTIFICATIONS) {
                trySend(
                    sharedPreferences.getBoolean(
                        NotificationSettingsFragment.TOGGLE_ALL_NOTIFICATIONS,
                        true
                    )
                )
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        awaitClose {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    /**
     * On collection, the device is updated with the current consent before the first value is
     * sent. Each later consent change launches IO work that emits the new value, refreshes
     * Firebase auto-init, and updates the device.
     */
    override val trustConsentState: Flow<Int> get() = callbackFlow {
        val listener = TrustChangeListener { _, _ ->
            CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                val consent = ConsentManager.getInstance().getConsentStatus(FIREBASE)
                trySend(consent)
                setFirebaseMessagingAutoInitEnabled()
                updateDevice(consent)
            }
        }
        val consent = ConsentManager.getInstance().getConsentStatus(FIREBASE)
        updateDevice(consent)
        trySend(consent)

        ConsentManager.getInstance().addChangedListener(listener)

        awaitClose {
            ConsentManager.getInstance().removeChangedListener(listener)
        }
    }

    /**
     * Takes the first consent value, updates the device, then cancels its own coroutine.
     * updateDevice therefore runs twice, since trustConsentState already calls it before emitting.
     */
    fun initializeOrUpdateDevice() {
        MainScope()
            .launch(Dispatchers.IO) {
                trustConsentState.collectLatest {consent ->
                    updateDevice(consent)
                    this@launch.cancel()
                }
            }
    }

    /**
     * Suspends for as long as both flows stay open, re-evaluating on every consent or enabled
     * change. Example: last fetch at 10:00 and now 10:30 gives 1800000 ms, not over 3600000, so
     * nothing is fetched.
     */
    override suspend fun refreshMessages() {
        trustConsentState.collectLatest { consent ->
            messagesEnabled.collectLatest { messagesEnabled ->
                if (consent == 2 && messagesEnabled) {
                    synchronized(cachedMessagesLock) {
                        // Fetch messages at most once an hour
                        if (!((System.currentTimeMillis() - lastMessagesRetrievalTime) > 3600000)) {
                            return@collectLatest
                        } else {
                            val registry = DeviceRegistry.getInstance()

                            registry.sendInstallMessage { retrievedMessages ->
                                lastMessagesRetrievalTime = System.currentTimeMillis()
                                // Setting the value pushes the new list to badgeCount and
                                // getMessage collectors. The retrieval time is stamped only here,
                                // when the callback fires.
                                _messages.value = (retrievedMessages as IndexedSequence).toList() as List<ReadableMessage>
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only while consent equals 2 and the device is an InstallInfo. It writes program_id and
     * delay_period_days into the device's programs, then hands the device back to the registry.
     */
    override fun registerForSubscriptionReminderProgram(programId: Long, daysToReminder: Long) {
        MainScope()
            .launch(Dispatchers.IO) {
                trustConsentState.collectLatest { trustConsentState ->
                    if (trustConsentState == 2) {
                        getOrCreateDevice(trustConsentState).collectLatest { device ->
                            if (device is InstallInfo) {
                                device.programs.putLong(programId, "program_id")
                                device.programs.putLong(daysToReminder, "delay_period_days")
                                DeviceRegistry.getInstance().runIfSameDevice(device, null)
                            }
                        }
                    }
                }
            }
    }


    /**
     * Writes the preference and the database first and posts the notification last, so
     * badgingEnabled listeners re-read only after both stores are updated.
     */
    override fun setBadgingEnabled(enabled: Boolean) {
        val defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
        defaultSharedPreferences.edit()
            .putBoolean(NotificationSettingsFragment.TOGGLE_NOTIF_SHOW_BADGE, enabled).apply()

        // Set messaging settings here
        val manager = VerseImageManager.getInstance()
        manager.saveBadgingPrefsToDatabase(enabled)

        // Inform any listeners that we've changed the preferences
        otNotificationCenter.Instance().PostNotification(manager, "MessagingPreferenceChanged")
    }

    /**
     * Auto-init is on for consent 2 or 0 and off for any other value. Any Throwable from
     * ConsentManager or FirebaseMessaging is swallowed, leaving the setting unchanged.
     */
    override fun setFirebaseMessagingAutoInitEnabled() {
        try {
            val consent = ConsentManager.getInstance().getConsentStatus(
                FIREBASE)
            FirebaseMessaging.getInstance()
                .setAutoInitEnabled(consent == 2 || consent == 0)
        } catch (_: Throwable) {
        }
    }

    /**
     * apply writes asynchronously, but the registered messagesEnabled listener is notified for
     * this key.
     */
    override fun setMessagesEnabled(enabled: Boolean) {
        val defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
        defaultSharedPreferences.edit()
            .putBoolean(NotificationSettingsFragment.TOGGLE_ALL_NOTIFICATIONS, enabled).apply()
    }

}
