/*
 * Runs one reader window. The init block creates the core web text view for windowId, registers
 * the bridge for core notifications, publishes the reader to BibleWebViewRepo, joins the shared
 * verse tracker and starts collecting open-document events. HandleNotification routes core
 * notifications by name, and hyperlink clicks further by HyperlinkTarget.type, to handlers that
 * either move this view with ChangeLocation or open popups, split views, activities or external
 * apps. Page messages from JavaScript come back through output and postCustom, which, with
 * setScrollMode, feed updateReaderStateModel. otDocument and otDocumentLocation hold the last
 * opened document and location, and they are read again when the page finishes loading.
 */
package quabevio.melvovio.fragments.reader.viewModels

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.bridge.graphics.AndroidImage
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.main.data.OpenDialogMainPopupView
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.main.repo.MainViewFirstLaunchRepo
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.reader.BibleWebViewTableLauncher
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioJavascriptInterface
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.fragments.split.events.PopToRootForSplitWebViewTab
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.DrmUtil
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.UIUtils

import core.otBook.library.drm.DRMManager
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.image.otImage
import core.otReader.webTextView.otWebTextView
import core.otReader.webTextView.otWebTextViewManager

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.AnnotationManager
import unnamed.AppNavigator
import unnamed.BaseRecord
import unnamed.ComparableObject
import unnamed.Book
import unnamed.DatabaseStore
import unnamed.DocumentReader
import unnamed.DownloadManager2
import unnamed.HyperlinkTarget
import unnamed.JsonObjectWrapper
import unnamed.JsonParser
import unnamed.JsonScalarValue
import unnamed.JsonValueNode
import unnamed.JsonValueConverter
import unnamed.KeyConverter
import unnamed.LibraryProduct
import unnamed.MutableText
import unnamed.ObjectList
import unnamed.OTStringLike
import unnamed.OtString
import unnamed.ParsingFragment
import unnamed.ReadingLocation
import unnamed.SettingsManager
import unnamed.SingletonHolder
import unnamed.SubscriptionSyncManager
import unnamed.TextSelection
import unnamed.ValueHashTable
import unnamed.VerseLocationTracker

/**
 * Reader view model for one text window, identified by windowId. It creates the core web text
 * view, turns core notifications into navigation, popups and repo updates, and keeps
 * QuabeVioStateModel current for the UI. The window id decides most behavior: window 3 always
 * acts in place and never opens another anchored popup, while 1, 2 and 7 take part in window sync,
 * focus handling and paging.
 */
class BibleWebViewViewModel(
    private var otDocument: LibraryProduct?,
    private var otDocumentLocation: ReadingLocation?,
    val windowId: Int,
    val xRefSourceProductId: Long,
    val parsingHistoryData: ParsingFragment?,
    val tableHyperLinkData: String?
) : ViewModel(),
    OTBridgeableObject {

    /**
     * Bridge registered for sixteen notification names in init, unregistered for the same names in
     * onCleared, and handed out through getCoreBridge.
     */
    private val mBridge: OTBridgeObject = OTBridgeObject(this)

    /**
     * Core web text view created in init for this windowId. Handlers read the current document and
     * location from it and move it with ChangeLocation. HandleNotification compares the sender
     * against it, so only this reader's own notifications reach the per-name branches.
     */
    val readerCoreInterface: QuabeVioCoreInterface
    /**
     * Looked up once in init by windowId. onCleared asks the repo to clean up this window's data.
     */
    val webViewData: StateFlow<WebViewDataModel>?
    private val readerJSInterface: QuabeVioJavascriptInterface

    /**
     * Backing state for the UI. After init only updateReaderStateModel changes it, by copying the
     * current value with the given fields replaced.
     */
    private val _readerStateModel: MutableStateFlow<QuabeVioStateModel>
    /**
     * Read-only view of _readerStateModel. HandleNotification reads isPaging from it to decide
     * whether the scroll mode has to be recomputed after a settings change.
     */
    val readerStateModel: StateFlow<QuabeVioStateModel>

    /**
     * Used only to toggle toolbar visibility on a generic click in windows other than 3.
     */
    private val mainToolbarRepo: MainToolbarRepo

    /**
     * Removes this reader from the tracker's listener list for windows 7 and 2, the only windows
     * setUpWindowSync may add there. Window 1's windowObservers entry and its active-window status
     * are left as they are.
     */
    private fun cleanupWindowSync() {
        when (this.windowId) {
            7, 2 -> {
                val headerPlayer: VerseLocationTracker = SingletonHolder.getInstance().tracker
                headerPlayer.listeners.removeReference(readerCoreInterface)
            }
        }
    }

    /**
     * Fills mLemmas and mStrongs from a list of parsing tables. Strong numbers under "strongs" are
     * collected per table, whether they are stored as a list or as a single string. The lemma is
     * captured once, from the first table whose "lemma" is a string, and is then converted and
     * added again for that table and for every later one. For example, three tables with a lemma
     * only in the first give three identical entries in mLemmas.
     */
    private fun decodeParsing(
        parseData: List<ValueHashTable>?,
        mLemmas: MutableList<OtString>,
        mStrongs: MutableList<OtString>
    ) {
        if (parseData != null) {
            // Stays null until a table has a string lemma. After that it holds that single lemma
            // for the rest of the loop.
            var mGreekList: ArrayList<ComparableObject>? = null
            for (parsing in parseData) {
                val strongsValue = parsing.getByName("strongs")
                val mStrongList: MutableList<OtString> = ArrayList()
                // A list may mix value types; entries that are not string-like are skipped.
                if (strongsValue is ObjectList) {
                    for (item in strongsValue) {
                        if (item is OTStringLike) {
                            mStrongList.add(
                                item.ToOTString()
                            )
                        }
                    }
                } else if (strongsValue is OTStringLike) {
                    mStrongList.add(strongsValue.ToOTString())
                }
                val lemma = parsing.getByName("lemma")
                // Only the first string lemma is kept. Lemmas in later tables are never read.
                if (mGreekList == null) {
                    if (lemma is OTStringLike) {
                        mGreekList = ArrayList()
                        mGreekList.add(lemma)
                    }
                }
                if (mGreekList != null) {
                    for (greekItem in mGreekList) {
                        if (greekItem is OTStringLike) {
                            val mutableText = MutableText(
                                KeyConverter.convert(greekItem, null)
                            )
                            // Drop everything from the first underscore on
                            val delim = mutableText.indexOfChar('_', 0)
                            // For example, "word_2" is cut to "word" before the whitespace and
                            // punctuation trimming below.
                            if (delim >= 0) {
                                mutableText.keepSubstring(0, delim)
                            }
                            mutableText.trimWhitespace()
                            mutableText.trimPunctuation()
                            mLemmas.add(OtString(mutableText))
                        }
                    }
                }
                // A table without strong numbers adds nothing, so mStrongs keeps only the numbers
                // that were found.
                if (mStrongList.size > 0) {
                    mStrongs.addAll(mStrongList)
                }
            }
        } else {
            // Null input clears mStrongs but leaves mLemmas as the caller passed it.
            mStrongs.clear()
        }
    }

    /**
     * Handles type 0 links. When the link resolves to a location, it opens in an anchored popup or
     * in this view. Otherwise the href is treated either as a web URL or as an in-book path with
     * an anchor fragment.
     */
    private fun handleDefaultHyperlink(notificationData: HyperlinkTarget) {
        // A "popup" target forces a popup. Otherwise shouldDoInPopupAnyways decides, and it
        // returns true when the target lies in a different spine item from the current page.
        val doTargetBlank = if (notificationData.target?.equalsWithCase(
                "popup",
                false
            ) == true
        ) true else shouldDoInPopupAnyways(notificationData)
        // The general location is preferred over the verse location, as in the footnote handler
        // and in shouldDoInPopupAnyways.
        val outLocation = notificationData.location ?: notificationData.verseLocation
        if (outLocation != null) {
            // Window 3 never opens an anchored popup from here; it moves its own view instead.
            if (doTargetBlank && (windowId != 3)) {
                MainViewPopupRepo.openMainViewPopupPointingToTarget(
                    OpenMainViewPopupPointingToTarget(
                        startingRoute = BibleWebViewRoutes.BibleWebView.withArgs(
                            outLocation.productId,
                            outLocation
                        ),
                        launchedFromWindowId = windowId,
                        rect = notificationData.clientRect.toRect()
                    )
                )
            } else {
                readerCoreInterface.ChangeLocation(outLocation)
            }
        } else {
            // A link with neither a location nor an href does nothing.
            val str = notificationData.href ?: return
            val lowerCase = str.value.lowercase(Locale.getDefault())
            if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
                // Splits a relative href. For "x/OEBPS/ch1.xhtml#n3", the first '/' at or after
                // index 1 is at 1, the path is "OEBPS/ch1.xhtml" and the fragment is "n3".
                var indexOfFragment = str.indexOfChar('#', 0)
                val firstStr = str.value
                val fragment: OtString?
                if (indexOfFragment < 0) {
                    // Without '#', the path runs to the end and the fragment stays null. The
                    // anchor lookup below needs a fragment, so such a link is ignored.
                    indexOfFragment = firstStr.length
                    fragment = null
                } else {
                    fragment = str.substring(indexOfFragment + 1, firstStr.length)
                }
                var path = str.substring(str.indexOfChar('/', 1) + 1, indexOfFragment)
                if (path.startsWith("OEBPS/")) {
                    // Strips the six-character "OEBPS/" prefix, leaving "ch1.xhtml" in the example
                    // above.
                    path = path.substring(6, path.value.length)
                }
                val content: Book? = readerCoreInterface.GetDocument().content
                val spine = content?.content
                val lexiconIndex = content?.lexiconIndex
                val contentPage = spine?.getSpineContent(path.value)
                // The spine page, the lexicon index and the fragment must all be present. If any
                // is missing, or the anchor has no location, the click is dropped without
                // feedback.
                if (contentPage != null && lexiconIndex != null && fragment != null) {
                    val location = lexiconIndex.findAnchor(contentPage.length, fragment.value).GetLocation()
                    if (location != null) {
                        this.readerCoreInterface.ChangeLocation(location)
                    }
                }
            } else {
                // Opens web URLs in another app. FLAG_ACTIVITY_NEW_TASK is needed because the
                // activity is started from the application context, not from an activity.
                val launchIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(str.value)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val app = QuabeVioApplication.getInstance()
                // Without an app that resolves the intent, nothing is started, which avoids
                // ActivityNotFoundException.
                if (app != null && launchIntent.resolveActivity(app.packageManager) != null) {
                    app.startActivity(launchIntent)
                }
            }
        }
    }

    /**
     * Handles type 13 links. It starts a download of the product named by the link data's
     * "productId" and then shows a toast. A productId that is not numeric raises
     * NumberFormatException in toLong, which is caught and logged, so neither the download nor the
     * toast happens.
     */
    private fun handleDownloadHyperlink(notificationData: HyperlinkTarget) {
        val jsonObjectWrapper = notificationData.data

        if (jsonObjectWrapper != null) {
            // Proceeds only when the node's value-type check passes and the data is a
            // JsonObjectWrapper.
            if ((jsonObjectWrapper as JsonValueNode).getValueType() == 0 && jsonObjectWrapper is JsonObjectWrapper) {
                val productId = jsonObjectWrapper.getString("productId")
                if (productId != null) {
                    try {
                        DownloadManager2.getInstance().downloadProduct(productId.toLong(), false)
                        // Toasts must be shown on the main thread. The context comes from the
                        // attached web text view; if none is attached, no toast appears.
                        viewModelScope.launch(Dispatchers.Main) {
                            readerCoreInterface.webTextView?.context?.let { context ->
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.downloading_your_book),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Handles type 6 footnote links. It always logs the tap, then acts by openWhereFootnotes: 2,
     * or window 3, opens in place through openDocument; 1 opens an anchored popup and logs it; 3
     * opens in the split view. Any other value, including the default 0 read in
     * HandleNotification, does nothing beyond the log.
     */
    private fun handleFootnoteHyperlink(
        notificationData: HyperlinkTarget,
        openWhereFootnotes: Long
    ) {
        val outLocation = notificationData.location ?: notificationData.verseLocation
        AnalyticsDelegate.logEvent(
            "text_view",
            "tap_footnote",
            *arrayOf(
                AnalyticsParam(
                    "product_id",
                    notificationData.sourceLocation.productId
                ),
                AnalyticsParam("window_type", windowId)
            )
        )
        if (outLocation != null) {
            // Window 3 overrides the setting and always opens the footnote in place.
            if (openWhereFootnotes == 2L || windowId == 3) {
                openDocument(otLibrary.getInstance().getDocument(outLocation.productId), outLocation)
            } else if (openWhereFootnotes == 1L) {
                // Window ids other than 1 and 2 are reported as "unknown". The same mapping
                // appears in the image and parse handlers.
                val windowIdentifier = when (windowId) {
                    1 -> "main_text"
                    2 -> "split_text"
                    else -> "unknown"
                }

                // The product id falls back to -1 when this reader has no document.
                AnalyticsDelegate.logEvent(
                    "popup",
                    "open",
                    *arrayOf(
                        AnalyticsParam("type", "footnote"),
                        AnalyticsParam(
                            "product_id",
                            readerCoreInterface.GetDocument()?.GetObjectId() ?: -1L
                        ),
                        AnalyticsParam("source", windowIdentifier)
                    )
                )
                // The popup is anchored at the link's client rectangle and records which window
                // launched it.
                MainViewPopupRepo.openMainViewPopupPointingToTarget(
                    OpenMainViewPopupPointingToTarget(
                        startingRoute = BibleWebViewRoutes.BibleWebView.withArgs(
                            outLocation.productId, outLocation, -1L, null
                        ),
                        launchedFromWindowId = windowId,
                        rect = notificationData.clientRect.toRect()
                    )
                )
            } else if (openWhereFootnotes == 3L) {
                // The document is looked up by the location's product id, which may differ from
                // this window's product.
                BibleWebViewRepo.openDocumentInSplitWebView(
                    otLibrary.getInstance().getDocument(outLocation.productId),
                    outLocation
                )
            }
        }
    }

    /**
     * Handles type 10 image links. It reads productId, href and title from the link data, loads
     * the image from the product's content source, and launches ImageFragment in an
     * OTFragmentActivity with the product id, title and href in the bundle. It then logs a
     * popup-open event.
     */
    private fun handleImageHyperlink(notificationData: HyperlinkTarget) {
        val jsonObjectWrapper = notificationData.data
        if (jsonObjectWrapper is JsonObjectWrapper) {
            val productId = jsonObjectWrapper.getLong("productId")
            val content: Book?
            val loProduct = if (productId == 0L) null
            else otLibrary.getInstance().getDocument(productId)
            content = loProduct?.content
            if (content != null) {
                val path = jsonObjectWrapper.getString("href")
                val title = jsonObjectWrapper.getString("title")
                // A missing or empty href ends the handler. The title may be null and is passed on
                // as is.
                if (path != null && path.isNotEmpty()) {
                    if (loProduct != null) {
                        val src = content.source
                        val byteBuffer: DatabaseStore = src.getDocument(path)
                        val androidImage = BaseRecord.asType(
                            otImage.ImageFromFile(
                                BaseRecord.asType(
                                    byteBuffer,
                                    DatabaseStore::class.java
                                ), loProduct
                            ), AndroidImage::class.java
                        )
                        val bundle = Bundle().apply {
                            putLong("ProductID", loProduct.GetObjectId())
                            putString("Title", title)
                            putString("Href", path)
                        }
                        OTFragmentActivity.launch(
                            ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                            ImageFragment::class.java,
                            bundle
                        )
                        // Reported as "unknown" for windows other than 1 and 2.
                        val windowIdentifier = when (this@BibleWebViewViewModel.windowId) {
                            1 -> "main_text"
                            2 -> "split_text"
                            else -> "unknown"
                        }
                        AnalyticsDelegate.logEvent(
                            "popup",
                            "open",
                            *arrayOf(
                                AnalyticsParam("type", "image"),
                                AnalyticsParam(
                                    "product_id",
                                    "${loProduct.GetObjectId()}"
                                ),
                                AnalyticsParam("source", windowIdentifier)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Handles type 8 links. It resolves "anchor" from the link data inside the content of
     * productId. If findAnchor finds nothing, it falls back to the primary product, or the default
     * product when the primary id is 0, and looks the anchor text up as a word in that book's
     * structure. The view moves only when one of the two lookups gives a location.
     */
    private fun handleLexemeHyperlink(notificationData: HyperlinkTarget) {
        val mWord = MutableText()
        val jsonObjectWrapper = notificationData.data
        if (jsonObjectWrapper is JsonObjectWrapper) {
            val mAnchor = MutableText(jsonObjectWrapper.getString("anchor"))
            val productId = jsonObjectWrapper.getLong("productId")
            // A productId of 0, a missing product or missing content ends the handler silently.
            if (productId != 0L) {
                val loProduct = otLibrary.getInstance().getDocument(productId)
                if (loProduct != null) {
                    val otTuple = loProduct.content
                    if (otTuple != null) {
                        var indexedAnchor: ReadingLocation? = otTuple.findAnchor(OtString(mAnchor), mWord)
                        if (indexedAnchor == null) {
                            // A primary product id of 0 means none is set, so the content's
                            // default product is used.
                            var blPrimary: Long = otTuple.primaryProductId
                            if (blPrimary == 0L) {
                                blPrimary = otTuple.getDefaultProductId()
                            }
                            val blPrimaryProduct =
                                otLibrary.getInstance().getDocument(blPrimary)
                            if (blPrimaryProduct != null) {
                                val primaryContent = blPrimaryProduct.content
                                if (primaryContent != null) {
                                    val structure = primaryContent.bookStructure
                                    if (structure != null) {
                                        val ownerLocation = structure.findByWord(
                                            mAnchor.buffer.toString()
                                        ).GetLocation()
                                        // Only a ReadingLocation result is accepted from the
                                        // structure lookup.
                                        if (ownerLocation is ReadingLocation) {
                                            indexedAnchor = ownerLocation
                                        }
                                    }
                                }
                            }
                        }
                        if (indexedAnchor != null) {
                            readerCoreInterface.ChangeLocation(indexedAnchor, true, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles type 12 lookups. Window 3 logs a lookup event first. The link data must convert to a
     * JSONObject. Its "text" field is preferred. Otherwise "lemma" is used, and it may be a plain
     * string or an object with its own "lemma" field. For example, {"lemma":{"lemma":"x"}} with no
     * text calls showLookup with "x".
     */
    private fun handleLookup(notificationData: HyperlinkTarget) {
        if (windowId == 3) {
            val document = readerCoreInterface.GetDocument()
            val productId = document?.GetObjectId() ?: -1L
            AnalyticsDelegate.logEvent(
                "popup",
                "lookup",
                *arrayOf(
                    AnalyticsParam("product_id", productId)
                )
            )
        }
        val convert = (notificationData.data as JsonValueNode?)?.ToJsonValue()
        if (convert is JSONObject) {
            // optString returns an empty string when the key is missing, which falls through to
            // the lemma.
            val text = convert.optString("text")
            var lemma = ""
            val jsonLemma = convert.opt("lemma")
            if (jsonLemma is String) {
                lemma = jsonLemma
            }
            if (jsonLemma is JSONObject) {
                lemma = jsonLemma.optString("lemma")
            }
            // When both text and lemma are empty, no popup opens.
            if (text.isNotEmpty()) {
                showLookup(text, notificationData)
            } else if (lemma.isNotEmpty()) {
                showLookup(lemma, notificationData)
            }
        }
    }

    /**
     * Handles type 7 original-language links. It builds a ParsingFragment for the context product:
     * the current document's primary product, or its default product when the primary id is 0 or
     * less. It then dispatches by openWhereGloss: 2, or window 3, shows it here; 1 opens an
     * anchored popup and logs it; 3 sends it to the split view. Other values do nothing.
     */
    private fun handleParseHyperlink(
        notificationData: HyperlinkTarget,
        openWhereGloss: Long
    ) {
        // Keeps only ValueHashTable entries for decoding. The fragment below is built from the
        // unfiltered parsings instead.
        val mParsings: List<ValueHashTable> = ParsingFragment.parsingsFromData(notificationData)
            .filterIsInstance<ValueHashTable>()
        val mLemmas: MutableList<OtString> = ArrayList()
        val mStrongs: MutableList<OtString> = ArrayList()
        decodeParsing(mParsings, mLemmas, mStrongs)
        val lemmaStrings = mLemmas.map { it.value }
        val strongStrings = mStrongs.map { it.value }
        val record = readerCoreInterface.GetDocument()
        var content: Book?
        if (record != null) {
            content = record.content
        } else {
            content = null
        }
        // Without a current document or its content, nothing opens.
        if (content != null) {
            val primaryProductId = content.primaryProductId
            // For example, a primary id of 0 falls back to getDefaultProductId(), while a primary
            // id of 42 is used as is.
            val contextOrDefaultProductId =
                if (primaryProductId <= 0L) content.getDefaultProductId() else primaryProductId
            val contextProduct = otLibrary.getInstance().getDocument(contextOrDefaultProductId)
            // If the context product is not in the library, the link is ignored.
            if (contextProduct != null) {
                val contextProductId = contextProduct.GetObjectId()
                val mParsing = ParsingFragment(
                    contextProductId, ParsingFragment.parsingsFromData(notificationData),
                    notificationData.sourceLocation
                )

                if (openWhereGloss == 2L || windowId == 3) {
                    openDocumentWithHistory(mParsing)
                } else if (openWhereGloss == 1L) {
                    MainViewPopupRepo.openMainViewPopupPointingToTarget(
                        OpenMainViewPopupPointingToTarget(
                            startingRoute = BibleWebViewRoutes.BibleWebView.withArgs(
                                mParsing.contextProductId, null, -1L, mParsing
                            ),
                            launchedFromWindowId = windowId,
                            rect = notificationData.clientRect.toRect()
                        )
                    )

                    val windowIdentifier = when (windowId) {
                        1 -> "main_text"
                        2 -> "split_text"
                        else -> "unknown"
                    }

                    AnalyticsDelegate.logEvent(
                        "popup",
                        "open",
                        *arrayOf(
                            AnalyticsParam("type", "original_language"),
                            AnalyticsParam("source", windowIdentifier)
                        )
                    )
                } else if (openWhereGloss == 3L) {
                    BibleWebViewRepo.openParsingHistoryDataInSplitWebView(mParsing)
                }
            }
        }
    }

    /**
     * Handles type 9 search links. It builds a search pattern from the lemma and the parsing code
     * and opens an anchored search popup on the product named in the link. With lemma "L" and
     * parsing "P", the pattern is "*[L]*[P]*"; without a lemma, it is "*[P]*".
     */
    private fun handleParseSearchHyperlink(notificationData: HyperlinkTarget) {
        val jsonObjectWrapper = notificationData.data
        if (jsonObjectWrapper is JsonObjectWrapper) {
            val rLemma = jsonObjectWrapper.getString("lemma")
            val rLemmaString = KeyConverter.convert(OtString(rLemma), null).value
            val parsingCode = jsonObjectWrapper.getString("parsing")
            val productId = jsonObjectWrapper.getLong("productId")
            var formattedSearch = ""
            // A null or empty converted lemma selects the parsing-only pattern.
            if (rLemmaString != null && rLemmaString.isNotEmpty()) {
                formattedSearch =
                    String.format("*[%1\$s]*[%2\$s]*", rLemmaString, parsingCode)
            } else {
                formattedSearch = String.format("*[%1\$s]*", parsingCode)
            }
            // The current product of this reader must be in the library. The search itself still
            // targets the link's productId, which may differ.
            if (otLibrary.getInstance().getDocument(readerCoreInterface.GetProductId()) != null) {
                // The search event is logged only for windows other than 3, but the popup opens in
                // every window.
                if (windowId != 3) {
                    AnalyticsDelegate.logEvent(
                        "popup",
                        "search_for",
                        *arrayOf(
                            AnalyticsParam(
                                "product_id",
                                readerCoreInterface.GetProductId()
                            )
                        )
                    )
                }

                MainViewPopupRepo.openMainViewPopupPointingToTarget(
                    OpenMainViewPopupPointingToTarget(
                        startingRoute = SearchBookContentScreenRoutes.SearchBookContentScreen.withArgs(
                            startingSearchString = formattedSearch,
                            productId = productId
                        ),
                        launchedFromWindowId = windowId,
                        rect = notificationData.clientRect.toRect()
                    )
                )
            }
        }
    }

    /**
     * Handles type 11 table links. Scalar link data is the table anchor, which opens full screen
     * for this window's document, or -1 when there is none. Data that is not scalar is ignored,
     * and the converted anchor must not be null.
     */
    private fun handleTableHyperLink(notificationData: HyperlinkTarget) {
        val jsonObjectWrapper = notificationData.data

        if (jsonObjectWrapper is JsonScalarValue) {
            val anchor = JsonValueConverter.toStringValue(jsonObjectWrapper.value)
            BibleWebViewTableLauncher().launchSearchBookContentFullscreen(
                anchor!!,
                otDocument?.GetObjectId() ?: -1L,
                ActivityManager.Instance().GetAsQuabeVioMainActivity()
            )
        }
    }

    /**
     * Handles type 1 verse links. It uses only verseLocation, not the general location.
     * openWhereBible 2, or window 3, opens in place; 1 opens an anchored popup; 3 opens in the
     * split view. Other values, including the default 0, do nothing.
     */
    private fun handleVerseHyperlink(notificationData: HyperlinkTarget, openWhereBible: Long) {
        val outLocation = notificationData.verseLocation
        if (outLocation != null) {
            if (openWhereBible == 2L || windowId == 3) {
                openDocument(otLibrary.getInstance().getDocument(outLocation.productId), outLocation)
            } else if (openWhereBible == 1L) {
                MainViewPopupRepo.openMainViewPopupPointingToTarget(
                    OpenMainViewPopupPointingToTarget(
                        startingRoute = BibleWebViewRoutes.BibleWebView.withArgs(
                            outLocation.productId,
                            outLocation,
                            -1L,
                            null
                        ),
                        rect = notificationData.clientRect.toRect(),
                        launchedFromWindowId = windowId
                    )
                )
            } else if (openWhereBible == 3L) {
                BibleWebViewRepo.openDocumentInSplitWebView(
                    otLibrary.getInstance().getDocument(outLocation.productId),
                    outLocation
                )
            }
        }
    }

    /**
     * Collects this window's event bus on the IO dispatcher and passes OpenDocumentInWebView
     * events to OpenDocumentEventHandler. With collectLatest, a new event cancels the handling of
     * the previous one if it is still running. With no bus for the window, nothing is collected.
     * The coroutine ends with viewModelScope when the view model is cleared.
     */
    private fun listenForOpenDocumentEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            val webViewEventBus = BibleWebViewRepo.getWebViewEventBusForWindow(windowId)
            webViewEventBus?.let {
                webViewEventBus
                    .filter { it is OpenDocumentInWebView }
                    .collectLatest {
                        OpenDocumentEventHandler(this@BibleWebViewViewModel).handle(it)
                    }
            }
        }
    }

    /**
     * Passed to QuabeVioJavascriptInterface in init as the output callback. It forwards raw page
     * events unchanged to the core reader.
     */
    fun output(data: String?) {
        readerCoreInterface.HandleJavascriptEventFromPage(data)
    }

    /**
     * Passed to QuabeVioJavascriptInterface in init as the custom-message callback. Markers are
     * tested in order and the first match wins. "RESIZE::UPDATE" is case-sensitive, while both
     * EXECUTE markers ignore case. A null message matches nothing.
     */
    fun postCustom(msg: String?) {
        if (msg?.contains("RESIZE::UPDATE") == true) {
            val jsonValue = JsonParser.parse(msg)

            // The whole message is parsed as JSON. For an mData of {"width":800,"scale":1.5}, the
            // state gets domWidth 800 and domScale 1.5. A missing scale is stored as 0.0.
            if (jsonValue is JsonObjectWrapper) {
                val data = jsonValue.getObject("mData")
                val width = data.getInt("width")
                val scale = (data.json.opt("scale")?.let { JsonValueConverter.toDouble(it) } ?: 0.0).toFloat()
                updateReaderStateModel(domWidth = width, domScale = scale)
            }
        } else if (msg?.contains("EXECUTE::CONTENTREQUESTED", true) == true) {
            // The two EXECUTE markers switch isLoadingContent on and off around a content request.
            updateReaderStateModel(isLoadingContent = true)
        } else if (msg?.contains("EXECUTE::CONTENTREQUESTDONE", true) == true) {
            updateReaderStateModel(isLoadingContent = false)
        }
    }

    /**
     * Paging is used only in windows 1, 7 and 2, only for content that is not static, and only
     * when setting 145 is on (off by default). The core reader gets scroll mode 2 for paging and 1
     * otherwise. This runs on every page load and after a settings change that makes setting 145
     * differ from the state's isPaging.
     */
    private fun setScrollMode() {
        val scrollForNonMain: Boolean =
            windowId == 1 || windowId == 7 || windowId == 2
        val paging =
            scrollForNonMain && !readerCoreInterface.IsStaticContent() && SettingsManager.getInstance()
                .readBool(145, false)
        updateReaderStateModel(isPaging = paging)
        readerCoreInterface.SetScrollMode(if (paging) 2 else 1)
    }

    /**
     * Hands the page a localized label as the global window.tableFullscreenButton. It runs after
     * each page load and does nothing while no web text view is attached.
     */
    private fun setUpOpenFullScreenTableButton() {
        val fullscreenLabel =
            QuabeVioApplication.getInstance().getString(R.string.open_full_screen)
        val js = "window.tableFullscreenButton = '$fullscreenLabel'"
        readerCoreInterface.webTextView?._runJavascriptOnPage(js)
    }

    /**
     * Resets and then rebuilds this reader's place in the shared tracker, so it can run again
     * after every settings change. First it leaves both tracker lists and clears the active window
     * if that is this reader. Then window 1 becomes a window observer and the active window,
     * window 2 becomes a listener while setting 139 is on, and window 7 while setting 1364 is on;
     * both settings default to on. Other window ids are left untouched.
     */
    private fun setUpWindowSync() {
        when (this.windowId) {
            1, 2, 7 -> {
                val headerPlayer = SingletonHolder.getInstance().tracker
                headerPlayer.listeners.removeReference(readerCoreInterface)
                // The active window is read back through its stored reference, and it is null when
                // none is set.
                val currWindow = headerPlayer.currentWindow?.let { it.reference.get() as DocumentReader? }
                if (currWindow == readerCoreInterface) {
                    headerPlayer.setActiveWindow(null)
                }
                headerPlayer.windowObservers.removeReference(readerCoreInterface)

                // Window 1 always ends as the active window and is never added as a listener.
                if (this@BibleWebViewViewModel.windowId == 1) {
                    headerPlayer.windowObservers.addIfAbsent(readerCoreInterface)
                    if (headerPlayer.currentWindow == null) {
                        headerPlayer.setActiveWindow(readerCoreInterface)
                    }
                    headerPlayer.setActiveWindow(readerCoreInterface)
                }

                // With setting 139 off, the removal above keeps window 2 out of the listener list.
                val linkMain = SettingsManager.getInstance().readBool(139, true)
                if (linkMain && this@BibleWebViewViewModel.windowId == 2) {
                    headerPlayer.listeners.addIfAbsent(readerCoreInterface)
                }
                val linkGuide = SettingsManager.getInstance().readBool(1364, true)
                if (linkGuide && this@BibleWebViewViewModel.windowId == 7) {
                    headerPlayer.listeners.addIfAbsent(readerCoreInterface)
                }
            }
        }
    }

    /**
     * Returns true when the link target and the current start location lie in different spine
     * items. It compares the target's spine item title with the current item's "name" field,
     * ignoring case. If only one of the two is null, it returns true. If both are null, or any
     * location or item is missing, it returns false. For example, "ch1" against "CH1" counts as
     * the same item and returns false.
     */
    private fun shouldDoInPopupAnyways(notificationData: HyperlinkTarget): Boolean {
        val outLocation = notificationData.location ?: notificationData.verseLocation
        if (outLocation != null) {
            val startLocation = readerCoreInterface.GetCurrentStartLocation()
            if (startLocation != null) {
                val startETPUB = startLocation.physicalLocation
                val endETPUB = outLocation.physicalLocation
                if (startETPUB != null && endETPUB != null) {
                    val endItem = endETPUB.item
                    val startItem = startETPUB.item
                    if (endItem != null && startItem != null) {
                        val spineItemName = endItem.spineItem.title
                        val renderItemName =
                            startItem.spineItem?.spineRow!!.GetString("name")
                        if (spineItemName == null && renderItemName != null) return true
                        if (spineItemName != null && renderItemName == null) return true
                        if (spineItemName != null && renderItemName != null) {
                            return !spineItemName.equals(renderItemName, true)
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Window 3 opens an unanchored related-content popup. Other windows anchor it at the link
     * rectangle. Blank lookups open nothing.
     */
    private fun showLookup(
        lookup: String,
        notificationData: HyperlinkTarget
    ) {
        if (lookup.isBlank()) return

        if (windowId == 3) {
            MainViewPopupRepo.openMainViewPopup(
                OpenMainViewPopup(
                    ResourceGuideRoutes.RelatedContentScreen.withArgs(
                        topic = lookup
                    ), -1
                )
            )
        } else {
            MainViewPopupRepo.openMainViewPopupPointingToTarget(
                OpenMainViewPopupPointingToTarget(
                    startingRoute = ResourceGuideRoutes.RelatedContentScreen.withArgs(
                        topic = lookup
                    ),
                    launchedFromWindowId = windowId,
                    rect = notificationData.clientRect.toRect()
                )
            )
        }
    }

    /**
     * Merges a partial change into the state: each null argument keeps the current value, so
     * callers pass only the fields that changed. MutableStateFlow.update retries its copy when
     * another thread changes the state first, so updates coming from IO coroutines and from the
     * main thread do not overwrite each other.
     */
    fun updateReaderStateModel(
        domWidth: Int? = null,
        domScale: Float? = null,
        isLoadingContent: Boolean? = null,
        isPaging: Boolean? = null,
        showTextSelectionPopup: Boolean? = null
    ) {
        _readerStateModel.update { currentState ->
            currentState.copy(
                domWidth = domWidth ?: currentState.domWidth,
                domScale = domScale ?: currentState.domScale,
                isLoadingContent = isLoadingContent ?: currentState.isLoadingContent,
                isPaging = isPaging ?: currentState.isPaging,
                showTextSelectionPopup = showTextSelectionPopup ?: currentState.showTextSelectionPopup
            )
        }
    }

    /**
     * Entry point for bridge notifications. Settings changes are handled whatever the sender is;
     * every other name is handled only when the sender is this reader. Registered names without a
     * branch here have no effect, and ThemeChanged has an empty branch.
     */
    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        notificationData: ComparableObject?
    ) {
        // Re-syncs the tracker on each settings change, but recomputes the scroll mode only when
        // setting 145 no longer matches the state's isPaging.
        if (notificationName == "SettingsChangeEvent") {
            setUpWindowSync()
            if (readerStateModel.value.isPaging != SettingsManager.getInstance()
                    .readBool(145, false)
            ) {
                setScrollMode()
            }
        }
        if (sender == readerCoreInterface &&
            notificationName != null
        ) {
            when (notificationName) {
                "WEB_TEXT_VIEW_USER_FOCUS" -> {
                    // Focus is tracked only for windows 1, 2 and 7. They clear their verse and
                    // text selection info and record themselves as the last focused view.
                    if (!(windowId == 1 || windowId == 2 || windowId == 7)) return
                    BibleWebViewRepo.updateVerseSelectionInfo(null, windowId)
                    BibleWebViewRepo.updateTextSelectionInfo(null, windowId)
                    MainViewBackHandler.lastViewFocus = windowId
                }

                "WINDOW_LOCATION_UPDATE" -> {
                    // Stores the current document and start location, so a later page load reopens
                    // there, and pushes the range to the repo. Nothing is stored when either the
                    // range or the document is null.
                    val locationRange = readerCoreInterface.GetCurrentLocationRange()
                    val doc = readerCoreInterface.GetDocument()
                    if (locationRange != null && doc != null) {
                        otDocument = doc
                        otDocumentLocation =
                            ReadingLocation.convertLocation(locationRange.start)
                        BibleWebViewRepo.updateVerseData(
                            readerCoreInterface.GetCurrentLocationRange(),
                            readerCoreInterface.GetDocument(),
                            windowId
                        )
                    }

                    // Only window 1 checks for a ribbon annotation at the current selection, off
                    // the main thread.
                    if (windowId == 1) {
                        viewModelScope.launch(Dispatchers.IO) {
                            val ribbon =
                                AnnotationManager.getInstance().findAnnotationAtSelection(
                                    readerCoreInterface
                                )
                            BibleWebViewRepo.updateHasRibbon(ribbon != null)
                        }
                    }
                }

                "ThemeChanged" -> {
                }

                "WEB_TEXT_VIEW_HYPERLINK_CLICKED" -> {
                    // The three open-where settings are read fresh on every click. Their default
                    // of 0 matches no branch in the footnote, gloss or verse handlers.
                    val openWhereGloss =
                        SettingsManager.getInstance().readInt64(158, 0)
                    val openWhereBible =
                        SettingsManager.getInstance().readInt64(126, 0)
                    val openWhereFootnotes =
                        SettingsManager.getInstance().readInt64(127, 0)

                    if (notificationData is HyperlinkTarget) {
                        // Link types not listed below, such as 4 and 5, are ignored.
                        when (notificationData.type) {
                            13 -> {
                                handleDownloadHyperlink(notificationData)
                            }

                            10 -> {
                                handleImageHyperlink(notificationData)
                            }

                            8 -> {
                                handleLexemeHyperlink(notificationData)
                            }

                            6 -> {
                                handleFootnoteHyperlink(notificationData, openWhereFootnotes)
                            }

                            7 -> {
                                handleParseHyperlink(notificationData, openWhereGloss)
                            }

                            9 -> {
                                handleParseSearchHyperlink(notificationData)
                            }

                            11 -> {
                                handleTableHyperLink(notificationData)
                            }

                            // A tap on a verse number logs the tap and stores the tapped verse as
                            // this window's verse selection, off the main thread.
                            2 -> {
                                AnalyticsDelegate.logEvent(
                                    "text_view",
                                    "tap_verse_number",
                                    *arrayOf(
                                        AnalyticsParam("product_id", readerCoreInterface.GetProductId()),
                                        AnalyticsParam("window_type", readerCoreInterface.windowId.toLong())
                                    )
                                )
                                viewModelScope.launch(Dispatchers.IO) {
                                    BibleWebViewRepo.updateVerseSelectionInfo(notificationData, windowId)
                                }
                            }

                            // An annotation link carries the annotation id as a scalar. Tablets
                            // open the edit screen in an anchored popup, and phones launch the
                            // annotations screen.
                            3 -> {
                                val annotationObjectData = notificationData.data
                                if (annotationObjectData is JsonScalarValue) {
                                    val annotationId =
                                        JsonValueConverter.toLong(annotationObjectData.value)
                                    if (UIUtils.isTablet()) {
                                        MainViewPopupRepo.openMainViewPopupPointingToTarget(
                                            OpenMainViewPopupPointingToTarget(
                                                startingRoute = AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                                    annotationId = annotationId,
                                                    annotationTypeId = 1
                                                ),
                                                rect = notificationData.clientRect.toRect(),
                                                launchedFromWindowId = windowId
                                            )
                                        )
                                    } else {
                                        AnnotationsLauncher.launchAnnotationsScreenPhone(
                                            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                                annotationId = annotationId,
                                                annotationTypeId = 1
                                            ),
                                            readerCoreInterface.windowId.toInt(),
                                            QuabeVioApplication.getInstance()!!
                                        )
                                    }
                                }
                            }

                            12 -> {
                                handleLookup(notificationData)
                            }

                            1 -> {
                                handleVerseHyperlink(notificationData, openWhereBible)
                            }

                            0 -> {
                                handleDefaultHyperlink(notificationData)
                            }
                        }
                    }
                }

                "WEB_TEXT_VIEW_SELECTION_INFO" -> {
                    // Anything other than a TextSelection ends the call. A valid selection is
                    // handled on the IO dispatcher.
                    if (notificationData !is TextSelection) return
                    viewModelScope.launch(Dispatchers.IO) {
                        HandleTextSelectionNotification(notificationData, this@BibleWebViewViewModel).run()
                    }
                }

                "WEB_TEXT_VIEW_DID_OPEN_DOCUMENT" -> {
                    // After a document opens, the repo learns whether this window shows static
                    // content.
                    val isStatic = readerCoreInterface.IsStaticContent()
                    BibleWebViewRepo.updateIsStaticContent(isStatic, windowId)
                }

                "WEB_TEXT_VIEW_PAGE_LOADED" -> {
                    // Window 1 asks for its next first-launch action, and the other windows clear
                    // their navigation history. Content then opens in this order of priority:
                    // table link data, then parsing history, then the stored document and
                    // location. The scroll mode and the table button label are set after that.
                    if (windowId == 1) {
                        MainViewFirstLaunchRepo.getNextFirstLaunchAction()
                    }
                    if (windowId != 1) {
                        AppNavigator.getInstance().clearHistoryEvents(windowId.toLong())
                    }
                    if (tableHyperLinkData != null) {
                        openTableFragment()
                    } else if (parsingHistoryData != null) {
                        openDocumentWithHistory(parsingHistoryData)
                    } else openDocument(otDocument, otDocumentLocation)

                    setScrollMode()
                    setUpOpenFullScreenTableButton()
                }

                "WEB_TEXT_VIEW_GENERIC_CLICK" -> {
                    // Window 3 never toggles the toolbar on a plain click.
                    if (windowId == 3) return
                    viewModelScope.launch(Dispatchers.IO) {
                        mainToolbarRepo.toggleToolbarVisibility()
                    }
                }

                "WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT" -> {
                    // When the open document is deleted, split windows 2 and 7 pop back to their
                    // root and popup window 3 closes. Other windows do nothing here.
                    when (windowId) {
                        2 -> {
                            SplitWindowRepo().popToRootForWindowId(PopToRootForSplitWebViewTab(windowId))
                        }
                        7 -> {
                            SplitWindowRepo().popToRootForWindowId(
                                PopToRootForSplitWebViewTab(
                                    windowId
                                )
                            )
                        }
                        3 -> MainViewPopupRepo.closeMainViewPopup()
                    }
                }

                "WEB_TEXT_VIEW_DID_LOAD_FRAGMENT" -> {
                    // Loading a fragment can change whether the content is static, so the repo
                    // flag is refreshed.
                    BibleWebViewRepo.updateIsStaticContent(
                        readerCoreInterface.IsStaticContent(),
                        windowId
                    )
                }
            }
        }
    }

    /**
     * Returns the bridge that init registered for notifications.
     */
    override fun getCoreBridge(): OTBridgeObject {
        return mBridge
    }

    /**
     * The order matters: readerCoreInterface must exist before the state model captures it, before
     * RegisterForNotifications runs and before the reader is published to the repo. The manager
     * must return a QuabeVioCoreInterface, or the cast throws.
     */
    init {
        readerCoreInterface =
            otWebTextViewManager.Instance().CreateWebTextView(
                windowId.toLong(),
                windowId
            ) as QuabeVioCoreInterface

        // Read before the state model is built. onCleared removes this window's entry again.
        webViewData = BibleWebViewRepo.getWebViewDataForWindowId(windowId)
        readerJSInterface = QuabeVioJavascriptInterface(::output, ::postCustom)

        // domWidth and domScale start at -1 until the first resize message arrives. isPaging
        // starts from setting 145, so the first settings-change comparison works against the real
        // setting. setWebTextView lets the UI attach its view to the core reader.
        _readerStateModel = MutableStateFlow(
            QuabeVioStateModel(
                setWebTextView = { readerCoreInterface.webTextView = it },
                onShowTextSelectionPopup = {
                    updateReaderStateModel(showTextSelectionPopup = it)
                },
                readerCoreInterface = readerCoreInterface,
                readerJSInterface = readerJSInterface,
                domWidth = -1,
                domScale = -1.0f,
                isLoadingContent = false,
                isPaging = SettingsManager.getInstance().readBool(145, false),
                showTextSelectionPopup = false
            )
        )
        readerStateModel = _readerStateModel.asStateFlow()
        mainToolbarRepo = MainToolbarRepo()

        // Registers the names that HandleNotification reacts to, plus some it ignores. onCleared
        // unregisters every one of them.
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_USER_FOCUS")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_HYPERLINK_CLICKED")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_LOG")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_SELECTION_INFO")
        mBridge.RegisterForNotification("SettingsChangeEvent")
        mBridge.RegisterForNotification("WINDOW_LOCATION_UPDATE")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_PAGE_LOADED")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_GENERIC_CLICK")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_DID_OPEN_DOCUMENT")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_DID_LOAD_FRAGMENT")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_CONTENT_LOAD_ERROR")
        mBridge.RegisterForNotification("WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT")
        mBridge.RegisterForNotification("DAILY_READING_BUTTON_PRESSED")
        mBridge.RegisterForNotification("ThemeChanged")
        mBridge.RegisterForNotification("ReopenDocument")

        // The core reader's own notification registration, made once the bridge is registered and
        // before the reader is published.
        readerCoreInterface.RegisterForNotifications()
        BibleWebViewRepo.updateReaderCoreInterface(readerCoreInterface, windowId)

        // A source product id of -1 or lower means there is no cross-reference source, so no
        // subscription update is posted.
        if (xRefSourceProductId > -1L) {
            SubscriptionSyncManager.getInstance().postSubscriptionUpdate(readerCoreInterface, xRefSourceProductId)
        }

        // Tracker setup and event collection come last, because both need the finished reader and
        // repo entries.
        setUpWindowSync()
        listenForOpenDocumentEvents()
    }

    /**
     * Removes this window's repo data, takes windows 2 and 7 out of the tracker's listener list,
     * and unregisters every name registered in init.
     */
    public override fun onCleared() {
        BibleWebViewRepo.cleanupWebViewDataForWindow(windowId)
        cleanupWindowSync()
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_HYPERLINK_CLICKED")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_LOG")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_USER_FOCUS")
        mBridge.UnregisterForNotification("SettingsChangeEvent")
        mBridge.UnregisterForNotification("WINDOW_LOCATION_UPDATE")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_SELECTION_INFO")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_PAGE_LOADED")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_GENERIC_CLICK")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_DID_OPEN_DOCUMENT")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_DID_LOAD_FRAGMENT")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_CONTENT_LOAD_ERROR")
        mBridge.UnregisterForNotification("WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT")
        mBridge.UnregisterForNotification("DAILY_READING_BUTTON_PRESSED")
        mBridge.UnregisterForNotification("ThemeChanged")
        mBridge.UnregisterForNotification("ReopenDocument")
    }

    /**
     * Opens a document in this view. The document comes from the argument, else, for window 1
     * only, from the last history event when that product is available. If that is still null, it
     * falls back to the current document for verse locations and the default document otherwise.
     * The document must pass DrmUtil.checkOwnsDocument, and a minApiLevel above 1 shows an
     * update-needed dialog instead. A missing location falls back to the initial open location,
     * then to the document's own location.
     */
    fun openDocument(document: LibraryProduct?, loc: ReadingLocation?) {
        // The main window falls back to the book of its last history entry
        val externalDocument = if (document != null) document else if (windowId == 1) {
            val lastHistoryEvent = AppNavigator.getInstance().getEventForWindow(windowId.toLong())
            val historyLocation = lastHistoryEvent?.GetLocation()
            if (historyLocation != null) {
                val prd: LibraryProduct? =
                    otLibrary.getInstance()
                        .getDocument(historyLocation.productId)
                // Here document is null, so a history product that is unavailable leads to the
                // library fallbacks below.
                if (prd != null && prd.isAvailable) prd else document
            } else document
        } else document
        var location = loc
        var doc: LibraryProduct? = null
        if (location is otVerseLocation) {
            if (location.productId <= 0L) {
                // Changes the caller's location object in place. For example, a productId of 0
                // becomes the current document's id.
                location.SetProductId(otLibrary.getInstance().getCurrentDocument().GetObjectId())
            }

            doc = externalDocument ?: otLibrary.getInstance().getCurrentDocument()
        } else {
            doc = externalDocument ?: otLibrary.getInstance().defaultDocument
        }
        if (doc != null && DrmUtil.checkOwnsDocument(doc)) {
            // Missing content or book counts as level 0, which passes the check.
            val minLevel = doc.content?.book?.minApiLevel ?: 0
            if (minLevel > 1) {
                MainViewPopupRepo.openMainViewDialog(
                    OpenDialogMainPopupView(
                        BibleWebViewRoutes.BibleAppNeedsToBeUpdatedToAccessDocument.withArgs(
                            doc.GetObjectId()
                        ), windowId, PopupSizePreferenceEnum.MAX_SIZE,
                    )
                )
                return
            }
            if (location == null) {
                location = otWebTextView.GetInitialDocumentOpenLocation(doc, readerCoreInterface)
                if (location == null) {
                    location = doc.location
                }
            }

            // The stored document and location change only when a location was found, so a failed
            // open keeps the previous values.
            if (location != null) {
                otDocument = doc
                readerCoreInterface.ChangeLocation(location, true, true)
                otDocumentLocation = location
            }
        } else {
            // The blocked-access notice is given only when the caller passed a document. Fallback
            // documents that fail the check are dropped silently.
            if (document != null) {
                DRMManager.getInstance().notifyBlockedAccess(doc)
            }
        }
    }

    /**
     * Shows a parsing fragment in this view. The third ChangeLocation argument is true for windows
     * 2, 3 and 7 and false for window 1 and any other id.
     */
    fun openDocumentWithHistory(data: ParsingFragment) {
        val isFullScreen = when (windowId) {
            1 -> false
            3 -> true
            7 -> true
            2 -> true
            else -> false
        }
        readerCoreInterface.ChangeLocation(
            data,
            true,
            isFullScreen
        )
    }

    /**
     * Loads the HTML for tableHyperLinkData from the stored document. It runs on page load when
     * table link data was given, and it does nothing while either value is null.
     */
    fun openTableFragment() {
        if (otDocument == null || tableHyperLinkData == null) return
        readerCoreInterface.LoadHTMLFromDocument(otDocument!!, OtString(tableHyperLinkData))
    }
}
