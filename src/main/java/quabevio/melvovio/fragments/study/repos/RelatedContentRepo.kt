/*
 * Turns related-content data into cold flows built with callbackFlow. The font flow sends the
 * stored text font at once and again after each settings-change notification. The section flow
 * loads a query's sections and their items on the IO dispatcher. It creates one listener per
 * collection, which registers with the notification center, the shared verse location tracker and
 * the load-more broadcaster. Every trigger funnels into loadAndSendSections, which emits null to
 * signal loading and then the loaded map. The listener's registrations are removed in awaitClose
 * when collection stops.
 */
package quabevio.melvovio.fragments.study.repos

import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import core.otBook.library.otLibrary
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.exception.otArgumentNullException
import core.otFoundation.font.otFontManager
import core.otRelatedContent.entity.IRCEntity
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.items.RCLookupItem
import core.otRelatedContent.query.IRCLocationQuery
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.query.RCBibleInfoQueryLocation
import core.otRelatedContent.query.RCUserConfigQuery
import core.otRelatedContent.results.IRCSection
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import unnamed.CancelToken
import unnamed.ChapterIndex
import unnamed.ComparableObject
import unnamed.LibraryChangedEventArgs
import unnamed.LocationListener
import unnamed.ReadingLocation
import unnamed.SelectionRange
import unnamed.SettingsManager
import unnamed.SingletonHolder
import unnamed.TextFont
import unnamed.VerseLocationBase
import unnamed.VerseLocationTracker

class RelatedContentRepo : IRelatedContentRepo {

    /**
     * Each collection creates its own listener, and the current font is sent right away so a new
     * collector never waits for a settings change.
     */
    override val font: Flow<TextFont>
        get() = callbackFlow {
            fun sendCurrentFont(fontManager: AndroidFontManager) {
                // trySend does not suspend; it fails rather than blocking if the channel is full
                // or already closed.
                trySend(SettingsManager.getInstance().readFont(1205, fontManager.GetDefaultFont()))
            }

            // The cast throws ClassCastException if the font manager instance is not an
            // AndroidFontManager.
            val fontManager = otFontManager.Instance() as AndroidFontManager
            sendCurrentFont(fontManager)
            val listenerObject = object : ComparableObject() {
                override fun HandleNotification(sender: ComparableObject?, notificationName: String?, notificationData: ComparableObject?) {
                    // The notification name is not checked, so only registering for
                    // SettingsChangeEvent keeps other events from re-sending the font.
                    super.HandleNotification(sender, notificationName, notificationData)
                    sendCurrentFont(fontManager)
                }
            }
            otNotificationCenter.Instance().RegisterObjectForNotification(listenerObject, "SettingsChangeEvent")
            // awaitClose keeps the flow open until the collector cancels, and unregistering here
            // stops later sends into a closed channel.
            awaitClose {
                otNotificationCenter.Instance().UnregisterObjectForNotification(listenerObject, "SettingsChangeEvent")
            }
        }

    /**
     * Emits null while loading, then a map from each section to its items. An RCUserConfigQuery
     * with no location gets an empty map and no load.
     */
    override fun getSectionMap(query: IRCQuery,
                               broadcaster: IRGLoadMoreSectionBroadcaster): Flow<Map<IRCSection, List<IRCItem>>?> = callbackFlow {
        // Holds the last loaded result, which attemptReload and onLoadSection share. It stays null
        // until the first load finishes.
        var currentMap: MutableMap<IRCSection, List<IRCItem>>? = null
        // Replaced on every full load after the previous token is asked to cancel.
        var cancelationToken: CancelToken? = null

        suspend fun loadSections(): Map<IRCSection, List<IRCItem>> = withContext(Dispatchers.IO) {
            try {
                // A null section list gives an empty map.
                val sections = query.GetSections(cancelationToken)
                sections?.filterIsInstance<IRCSection>()?.map {
                    async {
                        // Each section loads at most 5 items in parallel; a null result maps to an
                        // empty list, so every section still gets an entry.
                        Pair(it, it.LoadData(5, cancelationToken)?.filterIsInstance<IRCItem>() ?: emptyList())
                    }
                }?.awaitAll()?.toMap() ?: emptyMap()
            }
            catch (e: otArgumentNullException) {
                // An otArgumentNullException during querying yields an empty map instead of
                // failing the flow.
                emptyMap()
            }
        }

        // With showLoading false the reload is silent: no null is emitted before the new map.
        fun loadAndSendSections(showLoading: Boolean) {
            if (query is RCUserConfigQuery &&
                query.GetLocation() == null) {
                trySend(emptyMap())
                return
            }
            // The scope reuses the producer's context, so this load is a child of the flow and
            // ends when collection ends.
            CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                // The old token is cancelled before the field is replaced, and loadSections reads
                // the field when it runs, so it sees the new token.
                cancelationToken?.RequestCancel()
                cancelationToken = CancelToken()
                if (showLoading)
                    trySend(null)
                // Stored as mutable so onLoadSection can replace one section's entry in place.
                currentMap = loadSections().toMutableMap()
                this@callbackFlow.trySend(currentMap)
            }
        }

        val listenerObject = object : ComparableObject(), LocationListener, IRGLoadMoreSectionListener {
            // Counter that debounces library change events; see HandleNotification.
            var lastLibraryUpdateId = 0
            var syncGroup: VerseLocationTracker = SingletonHolder.getInstance().getTracker()

            init {
                // addIfAbsent keeps the listener from being added twice to the shared tracker.
                syncGroup.listeners.addIfAbsent(this)
                registerForNotifications()

                // A location query without a location is seeded from the main reader's current
                // range, but only when the shown document is a Bible; otherwise the location stays
                // null.
                if (query is IRCLocationQuery &&
                    query.GetLocation() == null) {
                    val locationData = BibleWebViewRepo.mainWebViewData.value.verseLocationWebViewData
                    if (locationData != null) {
                        // Falls back to the ChapterIndex singleton when the document has no verse
                        // info.
                        val locationBase: VerseLocationBase = locationData.doc.content?.verseInfo ?: ChapterIndex.getInstance()
                        if (locationData.doc.isBible()) {
                            query.SetLocation(RCBibleInfoQueryLocation(
                                locationBase,
                                ReadingLocation.convertLocation(locationData.locationRange.start).verseLocation,
                                ReadingLocation.convertLocation(locationData.locationRange.end).verseLocation))
                        }
                    }
                }

                // Each emission of the marketing feed triggers a silent reload.
                CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                    SubscriptionFeedParser.subscriptionMarketingFeed
                        .collectLatest {
                            loadAndSendSections(false)
                        }
                }

                // The first load runs after location seeding so the query already has its
                // location.
                loadAndSendSections(true)
            }

            private fun registerForNotifications() {
                otNotificationCenter.Instance().Register(
                    this,
                    "RelatedContentConfigurationChangedEvent",
                    "AnnotationDataChanged",
                    "annotation_changed",
                    "rc_config_changed",
                    "LibraryChangedEvent"
                )
                // Routes load-more requests from the broadcaster to onLoadSection.
                broadcaster.setLoadSectionListener(this)
            }

            // The names must match those in registerForNotifications, or some registrations would
            // outlive the flow.
            private fun unregisterForNotifications() {
                otNotificationCenter.Instance().Unregister(
                    this,
                    "RelatedContentConfigurationChangedEvent",
                    "AnnotationDataChanged",
                    "annotation_changed",
                    "rc_config_changed",
                    "LibraryChangedEvent"
                )
            }

            override fun HandleNotification(sender: ComparableObject?,
                                   notificationName: String?,
                                   notificationData: ComparableObject?) {
                val isLibraryChangeEvent = notificationName == "LibraryChangedEvent"
                if (isLibraryChangeEvent) {
                    val eventData = notificationData as? LibraryChangedEventArgs
                    eventData?.let { eventArgs ->
                        when (eventArgs.changeType) {
                            // Only change types 11 and 23 reload. Example: events at 0 s and 1 s
                            // raise the counter to 1 and then 2. The first coroutine wakes at 2 s,
                            // sees 1 ≠ 2 and skips; the second reloads at 3 s.
                            11, 23 -> {
                                lastLibraryUpdateId++
                                CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                                    val updateId = lastLibraryUpdateId
                                    delay(2.seconds)
                                    // Reload only if no newer library event arrived during the delay
                                    if (updateId == lastLibraryUpdateId) {
                                        loadAndSendSections(true)
                                    }
                                }
                            }
                            else -> {
                                // ignore
                            }
                        }
                    }
                }
                else {
                    // Every other registered notification reloads at once and shows loading.
                    loadAndSendSections(true)
                }
            }

            // Entity and lookup queries reload as they are. Location queries get the new range and
            // reload silently.
            override fun LocationChanged(selectionRange: SelectionRange?) {
                if (query is IRCEntity ||
                    query is RCLookupItem) {
                    loadAndSendSections(true)
                }
                else if (query is IRCLocationQuery) {
                    val startVerse = selectionRange?.verse
                    val endVerse = selectionRange?.startVerse ?: selectionRange?.endVerse
                    // With no verse the id is 0, and a null document leads to the ChapterIndex
                    // fallback.
                    val endId = endVerse?.productId ?: 0L
                    val book = otLibrary.getInstance().getDocument(endId)
                    val locationBase: VerseLocationBase = book?.content?.verseInfo ?: ChapterIndex.getInstance()
                    query.SetLocation(RCBibleInfoQueryLocation(locationBase, endVerse, startVerse))
                    loadAndSendSections(false)
                }
            }

            // Does nothing once a non-empty map is loaded. Otherwise it seeds the location the
            // same way init does and reloads with loading shown.
            override fun attemptReload() {
                if (currentMap != null &&
                    currentMap!!.isNotEmpty())
                    return
                if (query is IRCLocationQuery) {
                    if (query.GetLocation() == null) {
                        val locationData = BibleWebViewRepo.mainWebViewData.value.verseLocationWebViewData
                        if (locationData != null) {
                            val locationBase: VerseLocationBase = locationData.doc.content?.verseInfo ?: ChapterIndex.getInstance()
                            if (locationData.doc.isBible()) {
                                query.SetLocation(RCBibleInfoQueryLocation(
                                    locationBase,
                                    ReadingLocation.convertLocation(locationData.locationRange.start).verseLocation,
                                    ReadingLocation.convertLocation(locationData.locationRange.end).verseLocation))
                            }
                        }
                    }
                }
                loadAndSendSections(true)
            }

            // Called from awaitClose; it undoes both registrations made in init.
            fun closeNotifications() {
                unregisterForNotifications()
                syncGroup.listeners.removeReference(this)
            }

            // Loads one section again with no item limit and replaces its entry in currentMap. If
            // no map has loaded yet, the items are not stored.
            override fun onLoadSection(section: IRCSection) {
                CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
                    // Creates a token if no full load has set one yet.
                    if (cancelationToken == null)
                        cancelationToken = CancelToken()
                    currentMap?.let {
                        val items = section.LoadData(cancelationToken)
                        it[section] = items.filterIsInstance<IRCItem>()
                    }
                    // Sending null before the map lets collectors show loading and then the
                    // updated map.
                    trySend(null)
                    this@callbackFlow.trySend(currentMap)
                }
            }

        }
        // The flow stays open until cancelled, and only then does the listener detach from the
        // notification center and the tracker.
        awaitClose {
            listenerObject.closeNotifications()
        }
    }
}
