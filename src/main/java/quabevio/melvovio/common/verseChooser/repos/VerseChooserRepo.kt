/*
 * Supplies the verse chooser with its data: it resolves a product id to a root navigation node,
 * walks that node's book, chapter and verse children, and reports what kind of product an id
 * refers to. Node, child, title, search and window lookups run inside withContext(Dispatchers.IO).
 * Errors while reading a table of contents or child entries are logged to CrashlyticsDelegate and
 * become false or an empty list instead of being thrown. Three display settings are exposed as
 * callbackFlows that emit the stored value at once and again on each change, each paired with a
 * setter that writes the same store. getReferenceFromAudioPlayer and getReferenceFromWindow take
 * the root node from getNodeForProductId and return its matching book, chapter and verse children,
 * or null when any level is missing.
 */
package quabevio.melvovio.common.verseChooser.repos

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate

import core.otBook.library.otLibrary
import core.otData.sql.Sqlite3
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.exception.otArgumentNullException

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

import unnamed.AppNavigator
import unnamed.BibleVerseStore
import unnamed.ComparableObject
import unnamed.ComponentTableInfo
import unnamed.DatabaseConnection
import unnamed.DictionaryBrowser
import unnamed.ReferenceItem
import unnamed.LongValue
import unnamed.MarkerSource
import unnamed.PairConsumer
import unnamed.ObjectList
import unnamed.PlaybackPosition
import unnamed.ProductModel
import unnamed.SettingsManager
import unnamed.SqlStatement
import unnamed.StackLogger
import unnamed.VerseChooserBooks

/**
 * Holds no fields, so every call reads afresh from the library singletons, AudioUtil,
 * SettingsManager or SharedPreferences.
 */
class VerseChooserRepo : IVerseChooserRepo {

    /**
     * Builds the root node the chooser lists from: a verse store or cached file node for
     * documentType 2, otherwise either a VerseChooserBooks built from verse data or the document's
     * own annotations tree.
     */
    override suspend fun getNodeForProductId(productId: Long, isGrid: Boolean): ReferenceItem? {
        return withContext(Dispatchers.IO) {
            var node: ReferenceItem? = null
            val document = otLibrary.getInstance().getDocument(productId)
            // A null document also lands in the else branch, where its null content leaves node as
            // null.
            when (document?.documentType) {
                2 -> {
                    val audioProduct = AudioUtil.GetAudioBook(productId) as ProductModel?
                    if (audioProduct != null) {
                        // A product with the Bible flag is wrapped in a new BibleVerseStore;
                        // otherwise the node cached in filesCache is used, and the nullable cast
                        // yields null if nothing is cached.
                        node = if (audioProduct.hasBibleFlag()) {
                            BibleVerseStore(audioProduct)
                        } else {
                            audioProduct.filesCache.get() as ReferenceItem?
                        }
                    }
                }
                else -> {
                    val documentContent = document?.content
                    if (documentContent != null) {
                        // hasTOC is true only when annotations exist and their id is above zero;
                        // any Throwable is logged with the productId and counted as no TOC, so the
                        // verse-data branch can still be chosen.
                        val hasTOC = try {
                            (documentContent.getAnnotations() ?: null)?.getId()?.let { it > 0 && true } ?: false
                        } catch (e: Throwable) {
                            CrashlyticsDelegate.log("productId:$productId")
                            CrashlyticsDelegate.logException(e)
                            false
                        }
                        val hasVerseData = documentContent.HasVerseData()
                        val createTOCFromData =
                                documentContent.book?.createTocFromVerseData == true

                        // Verse data wins if grid mode is on, if there is no TOC, or if the book
                        // asks for it. Example: hasVerseData true, hasTOC true, isGrid false,
                        // createTOCFromData false gives the TOC branch; switching isGrid to true
                        // gives the verse-data branch.
                        if ((hasVerseData && isGrid) || (hasVerseData && !hasTOC) || createTOCFromData) { //Load the Bible Data
                            StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------")
                            StackLogger.getInstance().printCallerWithMessage(" Verse Data: $createTOCFromData $hasVerseData $hasTOC")
                            StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------")
                            val updateManager = documentContent.manager
                            // A document without a "main" component throws
                            // otArgumentNullException, which is not caught here and propagates out
                            // of withContext to the caller.
                            val createdBook = ComponentTableInfo.findByName(updateManager, "main")
                                    ?: throw otArgumentNullException("spine")
                            val verseChooserBooks = VerseChooserBooks()

                            verseChooserBooks.reader = updateManager
                            verseChooserBooks.componentInfo = createdBook

                            updateManager.setPreferredTrack(65)
                            node = verseChooserBooks

                        } else { //Load the Regular TOC Data
                            StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------")
                            StackLogger.getInstance().printCallerWithMessage(" TOC Data: $createTOCFromData $hasVerseData $hasTOC")
                            StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------")
                            // The annotations root is returned as is and may itself be null.
                            node = documentContent.getAnnotations()
                        }
                    }
                }
            }

            // Null when the document or its content is missing, or when no product comes back for
            // documentType 2.
            return@withContext node
        }
    }

    /**
     * Runs on the caller's dispatcher and answers false for an unknown id or a document without
     * content.
     */
    override suspend fun isDictionary(productId: Long): Boolean {
        val document = otLibrary.getInstance().getDocument(productId)
        val documentContent = document?.content
        return if (document != null && documentContent != null) {
            documentContent.hasCategory("dictionary")
        } else {
            false
        }
    }

    /**
     * A Bible-flagged product short-circuits the check; only otherwise is the library document
     * consulted, and a missing document counts as not a Bible.
     */
    override suspend fun isBible(productId: Long): Boolean {
        val isBible: Boolean

        val audioProduct = AudioUtil.GetAudioBook(productId) as ProductModel?
        if (audioProduct != null && audioProduct.hasBibleFlag()) {
            isBible = true
        } else {
            val document = otLibrary.getInstance().getDocument(productId)
            isBible = document?.isBible == true
        }

        return isBible
    }

    override suspend fun getChildrenFromNavigationNode(
            node: ReferenceItem,
            productId: Long
    ): List<ReferenceItem> {
        // Entries that are not ReferenceItem are dropped, and a Throwable is logged with the
        // productId and turned into an empty list, which the window lookup below then treats as no
        // match.
        return withContext(Dispatchers.IO) {
            try {
                node.getEntries().filterIsInstance<ReferenceItem>()
            } catch (e: Throwable) {
                CrashlyticsDelegate.log("productId:$productId")
                CrashlyticsDelegate.logException(e)
                emptyList<ReferenceItem>()
            }
        }
    }

    override suspend fun getDocumentTitleForId(productId: Long): String {
        return withContext(Dispatchers.IO) {
            // An unknown id or a null title both give an empty string.
            otLibrary.getInstance().getDocument(productId)?.GetTitle() ?: ""
        }
    }

    override suspend fun getSearchFromDictionaryNode(
            node: ReferenceItem,
            searchTerm: String
    ): List<ReferenceItem> {
        // The node must be a DictionaryBrowser; any other node makes the cast throw
        // ClassCastException.
        return withContext(Dispatchers.IO) {
            (node as DictionaryBrowser).searchWords(searchTerm)
                    .filterIsInstance<ReferenceItem>()
        }
    }

    /**
     * Emits setting 1244 at once, then again whenever a SettingsChangeEvent lists that id.
     */
    override fun isCanonicalOrdering(): Flow<Boolean> {
        return callbackFlow {
            // An unset value reads as true.
            fun sendCurrentSetting() {
                val newValue: Boolean = SettingsManager.getInstance()
                        .readBool(1244, true)
                trySend(newValue)
            }
            sendCurrentSetting()

            val listenerObject = object : ComparableObject(
            ) {
                override fun HandleNotification(
                        sender: ComparableObject?,
                        notificationName: String?,
                        notificationData: ComparableObject?
                ) {
                    super.HandleNotification(sender, notificationName, notificationData)
                    // notificationData is cast to ObjectList, so only change events carrying a
                    // list are handled; the setting is re-read only when 1244 is among the changed
                    // ids.
                    if ((notificationData as ObjectList).contains(LongValue(1244L))) {
                        sendCurrentSetting()
                    }
                }
            }
            otNotificationCenter.Instance().RegisterObjectForNotification(
                    listenerObject,
                    "SettingsChangeEvent"
            )
            // Runs when the collector cancels or the flow closes, so the listener stops receiving
            // notifications.
            awaitClose {
                otNotificationCenter.Instance().UnregisterObjectForNotification(
                        listenerObject,
                        "SettingsChangeEvent"
                )
            }
        }
    }

    /**
     * Writes the same id that isCanonicalOrdering reads.
     */
    override fun setIsCanonicalOrdering(newValue: Boolean) {
        SettingsManager.getInstance()
                .saveBool(
                        1244,
                        newValue,
                        true
                )
    }

    /**
     * Same pattern as isCanonicalOrdering but backed by the default SharedPreferences key
     * "verseChooserShading", which reads as false when unset.
     */
    override fun isShaded(context: Context): Flow<Boolean> {
        return callbackFlow {

            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            fun sendCurrentSetting() {
                val newValue: Boolean = preferences.getBoolean("verseChooserShading", false)
                trySend(newValue)
            }

            sendCurrentSetting()

            fun onPreferenceChanged(
                    preferences1: SharedPreferences,
                    sharedPreferences: SharedPreferences,
                    key: String?
            ) {
                // Null keys are ignored, so only a change to "verseChooserShading" causes a new
                // emission.
                if (key != null) {
                    when (key) {
                        "verseChooserShading" -> sendCurrentSetting()
                    }
                }
            }

            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                onPreferenceChanged(preferences, sharedPreferences, key)
            }

            preferences.registerOnSharedPreferenceChangeListener(listener)
            // The awaitClose block references listener, which keeps it reachable for as long as
            // the flow is collected.
            awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }

    /**
     * The analytics event is logged on every call, even when the stored value does not change.
     */
    override fun setIsShaded(context: Context, newValue: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(
                        "verseChooserShading",
                        newValue
                ).apply()

        AnalyticsDelegate.logEvent(
                "go_to",
                "toggle_shading"
        )
    }

    /**
     * Emits true for a missing preference or the value "grid"; any other stored string, such as
     * "list" written by setIsGrid, emits false.
     */
    override fun isGrid(context: Context): Flow<Boolean> {
        return callbackFlow {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            fun sendCurrentSetting() {
                val newValue: String? = preferences.getString("verseChooserStyle", "grid")
                trySend(newValue?.equals("grid") ?: true)
            }

            sendCurrentSetting()

            fun onPreferenceChanged(
                    preferences1: SharedPreferences,
                    sharedPreferences: SharedPreferences,
                    key: String?
            ) {
                if (key != null) {
                    when (key) {
                        "verseChooserStyle" -> sendCurrentSetting()
                    }
                }
            }

            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                onPreferenceChanged(preferences, sharedPreferences, key)
            }

            preferences.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }

    /**
     * One-shot read of the same preference and default that isGrid observes.
     */
    override fun isCurrentGrid(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getString("verseChooserStyle", "grid")?.equals("grid") ?: true
    }

    /**
     * Stores the strings "grid" or "list", which are what isGrid and isCurrentGrid compare
     * against.
     */
    override fun setIsGrid(context: Context, newValue: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(
                        "verseChooserStyle", if (newValue) {
                    "grid"
                } else {
                    "list"
                }
                ).apply()

        AnalyticsDelegate.logEvent(
                "go_to",
                "switch_display_mode"
        )
    }

    /**
     * Decides whether grid mode may be offered for a product in a given window.
     */
    override fun isAllowedGrid(
            productId: Long,
            windowId: Int
    ): Boolean {
        val audio = AudioUtil.GetAudioBook(productId) as ProductModel?
        var isBible: Boolean

        if (audio == null) {
            isBible = false
        } else {
            isBible = audio.hasBibleFlag()
        }

        var isSKR = false
        var hasVerseData = false

        val document = otLibrary.getInstance().getDocument(productId)
        if (document != null) {
            // bookSetKind 3 marks the document as SKR, which changes how verse data and windowId
            // are weighed below.
            isSKR = document.bookSetKind == 3
            hasVerseData = document.HasVerseData()
            isBible = isBible || document.isBible
        }

        // Examples: an SKR document in window 2 without a Bible flag gives false; the same
        // document in window 1 gives true; a non-SKR document with verse data gives true in any
        // window.
        return isBible || (isSKR && windowId != 2) || (hasVerseData && !isSKR)
    }

    /**
     * Maps the saved audio playback position of a Bible-flagged product to book, chapter and verse
     * nodes under parentNode.
     */
    override suspend fun getReferenceFromAudioPlayer(
            parentNode: ReferenceItem?,
            productId: Long
    ): CurrentNavigationNodes? {
        // Book, chapter and verse decoded from a packed verse reference
        data class REF(val book: Int, val chapter: Int, val verse: Int)

        val product: ProductModel?

        val audio = AudioUtil.GetAudioBook(productId) as ProductModel?
        if (audio == null || !audio.hasBibleFlag()) {
            return null
        } else {
            product = audio
        }

        // No saved playback position for the product means there is nothing to map, so null is
        // returned.
        val managedObject = PlaybackPosition.open(productId, otLibrary.getInstance())
                ?: return null

        val trackId = managedObject.getInt64AtColumnNamed("track")
        val timeOffset = managedObject.getInt64AtColumnNamed("time_offset")

        // Selects the Verses rows on the saved track whose span covers the offset. Example: Start
        // 120000, Duration 5000 and offset 123000 match, since 120000 <= 123000 and 125000 >=
        // 123000. Locale.US keeps %d as plain ASCII digits.
        val whereClause = String.format(
                Locale.US,
                "Track_Id = %d AND %s <= %d AND %s + %s >= %d",
                trackId,
                "Start",
                timeOffset,
                "Start",
                "Duration",
                timeOffset
        )

        // Only the packed Reference column is read, and the loop below takes it from column 0.
        val sqlSelect = String.format(
                "%s",
                "Reference"
        )
        // Suspends until the Query callback resumes the continuation with the decoded reference.
        val reference = suspendCoroutine<REF> { continuation ->
            product.Query(
                    sqlSelect,
                    "Verses",
                    whereClause,
                    null,
                    "Start",
                    object : PairConsumer {
                        override fun invoke_3(
                                db: Any?,
                                results: Any?
                        ) {
                            var book_number: Int? = 1
                            var chapter_number: Int? = 1
                            var verse_number: Int? = 1

                            // Rows come ordered by Start and each overwrites the previous values,
                            // so the last matching row wins; with no rows the result stays book 1,
                            // chapter 1, verse 1.
                            while ((results as SqlStatement?)?.step() == true) {
                                val what = Sqlite3.sqlite3_column_int64(
                                        (results as SqlStatement).statementHandle,
                                        0
                                )
                                // The value is three base-1000 fields; for example 43003016 gives
                                // verse 16, chapter 3 and book 43, and any field of zero or below
                                // is raised to 1.
                                verse_number = (what % 1000).toInt()
                                if (verse_number <= 0) verse_number = 1

                                chapter_number = ((what / 1000) % 1000).toInt()
                                if (chapter_number <= 0) chapter_number = 1

                                book_number = ((what / 1000 / 1000) % 1000).toInt()
                                if (book_number <= 0) book_number = 1
                            }

                            continuation.resume(
                                    REF(book_number!!, chapter_number!!, verse_number!!)
                            )
                        }
                    }
            )
        }

        // Walks down from parentNode, taking the first child whose verse location matches at each
        // level; entries are cast to ReferenceItem, so every child must be one.
        val book = parentNode?.getEntries()
                ?.firstOrNull {
                    (it as ReferenceItem).getVerseLocation()?.book == reference.book
                } as ReferenceItem?

        val chapter = book?.getEntries()
                ?.firstOrNull {
                    (it as ReferenceItem).getVerseLocation()?.chapter == reference.chapter
                } as ReferenceItem?

        val verse = chapter?.getEntries()
                ?.firstOrNull {
                    (it as ReferenceItem).getVerseLocation()?.verse == reference.verse
                } as ReferenceItem?

        return if (book != null && chapter != null && verse != null) {
            CurrentNavigationNodes(book, chapter, verse)
        } else {
            null
        }
    }

    /**
     * Resolves the event saved for a window to book, chapter and verse nodes under parentNode.
     */
    override suspend fun getReferenceFromWindow(
            parentNode: ReferenceItem?,
            windowId: Long,
            productId: Long
    ): CurrentNavigationNodes? {
        return withContext(Dispatchers.IO) {
            val book: ReferenceItem?
            val chapter: ReferenceItem?
            val verse: ReferenceItem?

            val information = AppNavigator.getInstance().getEventForWindow(windowId)

            // A null parentNode, or no matching book, ends the lookup with null.
            book = getChildrenFromNavigationNode(
                    parentNode ?: return@withContext null,
                    productId
            ).firstOrNull {
                // Children with no verse location never match; when the window has no event the
                // lookup falls back to book 43, chapter 1, verse 1.
                it.getVerseLocation()?.book?.toLong() ==
                        (information?.getInt64AtColumnNamed("book")
                                ?: 43L)
            }
                    ?: return@withContext null

            chapter = getChildrenFromNavigationNode(
                    book,
                    productId
            ).firstOrNull {
                it.getVerseLocation()?.chapter?.toLong() ==
                        (information?.getInt64AtColumnNamed("chapter") ?: 1)
            }
                    ?: return@withContext null

            verse = getChildrenFromNavigationNode(
                    chapter,
                    productId
            ).firstOrNull {
                it.getVerseLocation()?.verse?.toLong() ==
                        (information?.getInt64AtColumnNamed("verse") ?: 1)
            }

            // Book and chapter are already non-null here, so only a missing verse can still make
            // the result null.
            return@withContext if (book != null && chapter!=null && verse != null) {
                CurrentNavigationNodes(book, chapter, verse)
            } else {
                null
            }
        }
    }
}
