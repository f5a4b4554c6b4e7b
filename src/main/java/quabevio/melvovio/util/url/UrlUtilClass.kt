package quabevio.melvovio.util.url

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.activities.NavActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentDialog
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.drawer.OpenDrawerEvent2
import quabevio.melvovio.fragments.help.HelpLauncher
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.vvotd.VOTDLauncher
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdRepo
import quabevio.melvovio.relatedcontent.settings.RCConfiguration
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.fragments.StoreListFragment
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.StoreTabs
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.NavUtils
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils

import com.melvovio.bible.ui.settings.ColorFragment
import com.melvovio.bible.ui.settings.FontFragment
import com.melvovio.bible.ui.settings.HyperlinkFragment
import com.melvovio.bible.ui.settings.OtherFragment
import com.melvovio.bible.ui.settings.ScrollingFragment
import com.melvovio.bible.ui.settings.Settings
import com.melvovio.bible.ui.settings.SyncDocumentsFragment
import com.melvovio.bible.ui.settings.SyncFragment

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus

import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.Book
import unnamed.ChapterIndex
import unnamed.ComparableObject
import unnamed.DeviceRegistry
import unnamed.DoubleValue
import unnamed.DownloadCompletionObserver
import unnamed.ElementList
import unnamed.FormatUtils
import unnamed.InstallInfo
import unnamed.LongValue
import unnamed.MutableText
import unnamed.OtString
import unnamed.OTStringLike
import unnamed.PaidFeatureManager
import unnamed.ReadingLocation
import unnamed.SettingsManager
import unnamed.StringUtil
import unnamed.UrlActionParser
import unnamed.UrlBuilder2
import unnamed.ValueHashTable
import unnamed.VerseLocationBase
import unnamed.VerseRange
import unnamed.VerseReference

/**
 * Holds the Context only weakly, so a long-lived UrlUtil does not keep an Activity from being
 * garbage collected; every caller must accept that handlers may silently do nothing once the
 * context is collected.
 */
class UrlUtil(cont: Context) {
    /**
     * Read with get() at the start of nearly every handler; a null result makes that handler
     * return before touching any UI.
     */
    var contextRef: WeakReference<Context> = WeakReference(cont)

    /**
     * JvmOverloads generates Java overloads for the defaults, so Java callers can pass just the
     * URL, URL and extras, or all three; Kotlin callers may leave originString as "unknown" or
     * pass null, which the store logging then skips.
     */
    @JvmOverloads
            fun handleCustomUrl(urlString: String, intentExtras: Bundle? = null, originString: String? = "unknown") {
                var decodedUrlString: String
                var uri: Uri? = null
                try {
                    // with %20's decode it as space
                    decodedUrlString = URLDecoder.decode(urlString, "utf-8")
                    uri = Uri.parse(decodedUrlString)
                } catch (ex: UnsupportedEncodingException) {
                    ex.printStackTrace()
                    CrashlyticsDelegate.log(urlString)
                    CrashlyticsDelegate.logException(ex)
                    // On a bad encoding or a malformed escape such as a lone "%", the raw input is
                    // parsed instead, after the string and exception are sent to Crashlytics.
                    decodedUrlString = urlString
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                    CrashlyticsDelegate.log(urlString)
                    CrashlyticsDelegate.logException(ex)
                    decodedUrlString = urlString
                }

        if (uri != null
                && uri.scheme != null
                && uri.scheme == "ot"
                && uri.pathSegments != null
                && uri.pathSegments.size > 0
                && (uri.host == "download-plan-template" || uri.host == "login-download-plan-template")
        ) {

            // The trim predicate drops leading and trailing spaces and control characters, so a
            // segment such as " 42\n" still parses as 42.
            val downloadSubscript = uri.pathSegments[0].trim { it <= ' ' }
            // A non-numeric segment is ignored.
            val planTemplate = downloadSubscript.toLongOrNull() ?: return
            // The download is handed to the shared observer and handleCustomUrl returns at once,
            // so these links never reach the mode dispatch below.
            val completionObserver = DownloadCompletionObserver.getInstance()
            completionObserver.requestDownload(planTemplate)
            return
        }

        val library = otLibrary.getInstance()
        val url = MutableText(decodedUrlString)
        // URLDecoder has already turned %20 into spaces, so this replacement mostly matters when
        // decoding failed above and the raw string is being parsed.
        url.replaceAll2("%20", " ", false)
        // Item 0 is the path and item 1 the query; with more than one "?" the item count is not 2
        // and the query parameters are left empty.
        val urlByQuery = OtString(url).splitByString("?")
        var parsedUrl: UrlActionParser? = null
        if (urlByQuery.items.size != 0) {
            val queryItem = urlByQuery.getItem(0) as OtString
            // The code expects the path parts in order, such as "melvovio:", then an action like
            // "product", then its arguments, so index 1 is always the action and arguments start
            // at index 2.
            val urlParts = queryItem.splitByString("/")

            if (urlParts.items.size > 1) {
                val occurrencesText = urlParts.getItem(0) as OtString
                // Only a first part of "melvovio:" is parsed; anything else leaves parsedUrl null,
                // and the call ends without any navigation.
                if (occurrencesText.equalsWithCase("melvovio:", false)) {
                    // values receives the keys taken from the path (PRODUCT_ID, SETTING_VALUE,
                    // VERSE_REFERENCE and so on), while params receives the query pairs; handlers
                    // read both off the parser built below.
                    val values = ValueHashTable()
                    val params = ValueHashTable()
                    if (urlByQuery.items.size == 2) {
                        // A query such as "source=messaging&set=2" becomes two entries, split
                        // first on "&" and then on "=".
                        params.putPairs(urlByQuery.getItem(1) as OtString, "&", "=")
                    }

                    val actionText = urlParts.getItem(1) as OtString
                    // activityReader is the mode handed to the dispatcher; it stays 0 when an
                    // action is unknown or its required argument is missing, and 0 means nothing
                    // is dispatched.
                    var activityReader = 0
                    if (actionText.equalsWithCase("product", false)) {
                        // putParam reports whether the argument at index 2 was stored, so a bare
                        // "product" URL with no id leaves the mode at 0.
                        if (UrlActionParser.putParam(2, "PRODUCT_ID", urlParts, values)) {
                            activityReader = 1
                        }
                    } else if (actionText.equalsWithCase("change_setting", false)) {
                        // Needs a value at index 3, as in change_setting/scroll/horizontal; with
                        // fewer parts no mode is set.
                        if (3 < urlParts.items.size) {
                            val shortActionText = urlParts.getItem(2) as OtString
                            if (shortActionText.equalsWithCase("scroll", false)) {
                                val shortActionText = StringUtil.toMutableText(urlParts.getItem(3) as OTStringLike)

                                values.putString("SETTING_VALUE", OtString(shortActionText))
                                activityReader = 2
                            } else if (shortActionText.equalsWithCase("theme", false)) {
                                val shortActionText = StringUtil.toMutableText(urlParts.getItem(3) as OTStringLike)

                                values.putString("SETTING_VALUE", OtString(shortActionText))
                                activityReader = 3
                            }
                        }
                    } else if (actionText.equalsWithCase("settings", false)) {
                        // The settings mode is set even without a name at index 2; handleSettings
                        // then falls back to the general settings screen.
                        UrlActionParser.putParam(2, "SETTING_NAME", urlParts, values)
                        activityReader = 4
                    } else if (actionText.equalsWithCase("store", false)) {
                        // The mode for store links comes straight from parseUrlType, so its result
                        // selects among the store cases 5 to 12, 28 and 29 below, or nothing if it
                        // returns 0 or an unmatched number.
                        activityReader = UrlActionParser.parseUrlType(1, urlParts, values)
                    } else if (actionText.equalsWithCase("bible", false)) {
                        if (2 < urlParts.items.size) {
                            var bibleBook: Book? = null
                            // The optional part at index 3 names a book: it is first tried as a
                            // leading numeric product id, and if that yields no Book it is looked
                            // up by title.
                            if (3 < urlParts.items.size && library != null) {
                                val bookText = urlParts.getItem(3) as OtString
                                bibleBook = ComparableObject.asType(
                                    library.getDocumentInfo(
                                        FormatUtils.parseLeadingLong(bookText.value)
                                    ), Book::class.java
                                )
                                if (bibleBook == null) {
                                    // fall back to looking the book up by its title
                                    val titleBook = runCatching {
                                        library.findDocumentByTitle(OtString(bookText.value))?.content
                                    }.getOrNull()
                                    bibleBook = ComparableObject.asType(titleBook, Book::class.java)
                                }
                            }
                            // Only a book in the "bible" category supplies its own verse info; any
                            // other case falls back to the shared ChapterIndex instance as the
                            // location used for parsing.
                            val verseLoc = if (bibleBook != null && bibleBook.hasCategory("bible"))
                                ComparableObject.asType(bibleBook.verseInfo, VerseLocationBase::class.java)
                            else
                                null
                            val emptyLoc = if (verseLoc != null) verseLoc else ChapterIndex.getInstance()

                            // The part at index 2 is the reference text, which may hold a chapter,
                            // a verse or both, as the comment below shows.
                            val vString = (urlParts.getItem(2) as OtString).value

                            // could be chapter and/or verse reference like "1" or "1.1"
                            val verseRef = VerseReference(0, 0, 0, emptyLoc)

                            // try and parse it directly; reset the location if that fails
                            val verseText = MutableText(OtString(vString))
                            // The text is lowercased before parseText reads it.
                            verseText.toLowerCaseText()
                            verseRef.location.parseText(verseText, false)
                            // A failed parse resets the location to all zeros, so book is 0, the
                            // defaulting below is skipped, and the final validity check decides.
                            if (!verseRef.IsValid()) {
                                verseRef.location.setLocation(0, 0, 0, 0, 0)
                            }

                            // The parsed book, chapter and verse are copied onto the reference
                            // itself as well as its location, so both agree before the defaults
                            // are applied.
                            var book = verseRef.location.book
                            var chapter = verseRef.location.chapter
                            var verse = verseRef.location.verse

                            verseRef.book = book
                            verseRef.chapter = chapter
                            verseRef.verse = verse
                            // default a missing chapter or verse to 1 when a book is given
                            if (book > 0) {
                                if (chapter <= 0 || verse <= 0) {
                                    if (chapter <= 0) {
                                        chapter = 1
                                        verseRef.chapter = chapter
                                    }
                                    if (verse <= 0) {
                                        verse = 1
                                        verseRef.verse = verse
                                    }
                                    verseRef.location.setLocation(0, book, chapter, 0, verse)
                                }
                            }

                            // Only a valid reference sets mode 13; otherwise the mode stays 0 and
                            // the Bible URL is ignored.
                            if (verseRef.IsValid()) {
                                var vloc = verseRef.location
                                if (bibleBook != null) {
                                    // When a specific book was named, its product id is stored on
                                    // the location so the reader knows which document the verse
                                    // belongs to.
                                    vloc.SetProductId(bibleBook.GetProductId())
                                }
                                values.putString("VERSE_REFERENCE", vloc)
                                activityReader = 13
                            }
                        }
                    } else if (actionText.equalsWithCase("mystuff", false)) {
                        // messages sets mode 14 with an optional MESSAGE_ID, readingplans sets 16
                        // with an optional READING_PLAN, and any other word sets 15 with that word
                        // stored as MYSTUFF_ITEM.
                        if (2 < urlParts.items.size) {
                            val shortActionText = urlParts.getItem(2) as OtString
                            if (shortActionText.equalsWithCase("messages", false)) {
                                UrlActionParser.putParam(3, "MESSAGE_ID", urlParts, values)
                                activityReader = 14
                            } else if (shortActionText.equalsWithCase("readingplans", false)) {
                                UrlActionParser.putParam(3, "READING_PLAN", urlParts, values)
                                activityReader = 16
                            } else {
                                val item = StringUtil.toMutableText(shortActionText)
                                values.putString("MYSTUFF_ITEM", OtString(item))
                                activityReader = 15
                            }
                        }
                    } else if (actionText.equalsWithCase("library", false)) {
                        UrlActionParser.putParam(2, "LIBRARY_TAB", urlParts, values)
                        activityReader = 17
                    } else if (actionText.equalsWithCase("lookup", false)) {
                        // A lookup needs its term at index 2; without it the mode stays 0.
                        if (UrlActionParser.putParam(2, "SEARCH_TERM", urlParts, values)) {
                            activityReader = 18
                        }
                    } else if (actionText.equalsWithCase("search", false)) {
                        // The optional part at index 3 limits the search to one product: a number
                        // is used as the product id, anything else is looked up as a document
                        // title.
                        if (UrlActionParser.putParam(2, "SEARCH_TERM", urlParts, values)) {
                            if (3 < urlParts.items.size) {
                                val shortActionText = urlParts.getItem(3) as OtString
                                // toLongObject gives null for non-numeric text such as a title,
                                // which sends control to the title lookup.
                                val highlightProductId = shortActionText.toLongObject()
                                if (highlightProductId != null) {
                                    values.putString("PRODUCT_ID", highlightProductId)
                                } else {
                                    // need to search for book by haystack title
                                    val haystack = StringUtil.toMutableText(shortActionText).buffer.toString()
                                    val refBook = runCatching {
                                        library.findDocumentByTitle(OtString(haystack))?.content
                                    }.getOrNull()
                                    // When the title lookup fails or finds no book, PRODUCT_ID is
                                    // never stored, and handleSearch then sees -1.
                                    val productInfo = refBook?.book
                                    if (productInfo != null) {
                                        values.putString("PRODUCT_ID", LongValue(productInfo.GetProductId()))
                                    }
                                }
                            }
                        }

                        // Mode 26 is set whether or not a search term was stored, so handleSearch
                        // may receive a null term.
                        activityReader = 26
                    } else if (actionText.equalsWithCase("verseguide", false)) {
                        if (2 < urlParts.items.size) {
                            // VerseRange.parse returns null for text it cannot read, which leaves
                            // the mode at 0.
                            val range = VerseRange.parse(urlParts.getItem(2) as OtString)
                            if (range != null) {
                                values.putString("VERSE_RANGE", range)
                                activityReader = 19
                            }
                        }
                    } else if (actionText.equalsWithCase("splitwindow", false)) {
                        // dontclue stays true when no part follows "splitwindow", so a bare
                        // split-window URL still gets mode 20 with no SPLIT_TYPE stored.
                        var dontclue = true
                        if (2 < urlParts.items.size) {
                            val shortActionText = urlParts.getItem(2) as OtString
                            // "splitwindow/product/N" picks mode 21 with N as PRODUCT_ID; any
                            // other word is stored as SPLIT_TYPE under mode 20.
                            if (shortActionText.equalsWithCase("product", false)) {
                                UrlActionParser.putParam(3, "PRODUCT_ID", urlParts, values)
                                activityReader = 21
                                dontclue = false
                            } else {
                                val item = StringUtil.toMutableText(shortActionText)
                                values.putString("SPLIT_TYPE", OtString(item))
                                activityReader = 20
                                dontclue = false
                            }
                        }

                        if (dontclue) {
                            activityReader = 20
                        }
                    } else if (actionText.equalsWithCase("login", false)) {
                        // LOGIN_TYPE is optional; handleLogin treats only "new" as a request for a
                        // new account.
                        UrlActionParser.putParam(2, "LOGIN_TYPE", urlParts, values)
                        activityReader = 22
                    } else if (actionText.equalsWithCase("votd", false)) {
                        if (2 < urlParts.items.size) {
                            val shortActionText = urlParts.getItem(2) as OtString
                            // need month and day minimum
                            val constants = shortActionText.splitByChars(".")
                            if (constants.items.size >= 2) {
                                val dateParts = constants as ElementList
                                UrlActionParser.putParam(0, "VOTD_MONTH", dateParts, values)
                                UrlActionParser.putParam(1, "VOTD_DAY", dateParts, values)
                                UrlActionParser.putParam(2, "VOTD_VERSION", dateParts, values)
                            }
                        }

                        activityReader = 23
                    }else if (actionText.equalsWithCase("messaging", false)) {
                        if (2 < urlParts.items.size) {
                            val shortActionText = urlParts.getItem(2) as OtString
                            // Only "messaging/funnel" selects mode 24; other messaging sub-parts
                            // leave the mode at 0.
                            if (shortActionText.equalsWithCase("funnel", false)) {
                                activityReader = 24
                            }
                        }

                    } else if (actionText.equalsWithCase("contact_support", false)) {
                                // contact_support takes no arguments, so no values are stored for
                                // it.
                                activityReader = 25

                    }

                    // The chosen mode and both tables are packed into a fresh parser object, which
                    // is all the handlers receive.
                    if (activityReader != 0) {
                        val urlActionParser = UrlActionParser(0)
                        urlActionParser.mode = activityReader
                        urlActionParser.values = values
                        urlActionParser.params = params
                        parsedUrl = urlActionParser
                    }
                }
            }
        }

        if (parsedUrl != null) {
            // Check to see if deeplink needs to override source
            var actualOrigin = originString
            // A query "source=messaging", in any letter case, overrides the caller's origin with
            // "message" before the store handlers log it.
            val sourceValue = parsedUrl.params?.getByName("source")
            val sourceStringValue = ComparableObject.asType(sourceValue, OtString::class.java)
            if (sourceStringValue != null && sourceStringValue.value.equals("messaging", ignoreCase = true)) {
                actualOrigin = "message"
            }

            // Store modes 5, 6, 7, 10, 11 and 12 call setCanShowAtLocation(16, false) and log the
            // session first; 8 and 9 only log; 28 and 29 neither log nor change the ad setting.
            // Unknown modes fall into the empty else.
            when (parsedUrl.mode) {
                1 -> handleProduct(parsedUrl, intentExtras)
                2 -> handleChangeScrollSetting(parsedUrl)
                3 -> handleChangeThemeSetting(parsedUrl)
                4 -> handleSettings(parsedUrl)
                5 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    launchStoreHome(parsedUrl)
                }
                6 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    handleStoreProduct(parsedUrl, actualOrigin)
                }
                7 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    handleStoreCategory(parsedUrl)
                }
                8 -> {
                    logStoreSessionState(actualOrigin)
                    handleStoreSubscription(parsedUrl)
                }
                9 -> {
                    logStoreSessionState(actualOrigin)
                    handleStoreSubscription(parsedUrl)
                }
                10 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    handleStoreAuthor(parsedUrl)
                }
                11 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    handleStorePublisher(parsedUrl)
                }
                12 -> {
                    FullscreenAdRepo.setCanShowAtLocation(16, false)
                    logStoreSessionState(actualOrigin)
                    handleStoreGiveaway(parsedUrl)
                }
                13 -> handleBible(parsedUrl)
                14 -> handleMyStuffMessages(parsedUrl)
                15 -> handleMyStuffItem(parsedUrl)
                16 -> handleReadingPlans(parsedUrl)
                17 -> handleLibrary()
                18 -> handleLookup(parsedUrl)
                19 -> handleVerseGuide(parsedUrl)
                20 -> handleSplitWindow(parsedUrl, intentExtras)
                21 -> handleSplitWindowProduct(parsedUrl)
                22 -> handleLogin(parsedUrl)
                23 -> handleVotd(parsedUrl)
                24 -> handleFunnel(parsedUrl)
                25 -> handleContactSupport()
                26 -> handleSearch(parsedUrl)
                28 -> handleStoreRecommended(parsedUrl)
                29 -> handleStoreFeature(parsedUrl)
                else -> {}
            }
        }
    }

    /**
     * Opens an ordinary link with ACTION_VIEW only when some installed activity can handle it,
     * which avoids ActivityNotFoundException; with no handler or no context the call does nothing.
     */
    fun handleHttpUrl(url: String?) {
        val context = contextRef.get()
        if (context != null) {
            val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (urlIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(urlIntent)
            }
        }
    }

    // region MAIN URL HANDLING ITEMS, DIVIDED BY SUBCATEGORY TYPE: "PRODUCT" vs "SETTINGS" vs "STORE"

    //==============================================================================================
    // MAIN URL HANDLING ITEMS, DIVIDED BY SUBCATEGORY TYPE: "PRODUCT" vs "SETTINGS" vs "STORE"
    //==============================================================================================
    //
    private fun handleStoreRecommended(inAppUrl: UrlActionParser?) {
        // The parser argument is not read; the recommended tab opens the same way for every such
        // URL.
        launchStoreRecommended()
    }

    private fun handleBible(inAppUrl: UrlActionParser) {
        // The deeplink type is recorded in the session status before the reader opens.
        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "bible_verse")
        val verseValue = inAppUrl.values.getByName("VERSE_REFERENCE")
        // Only an otVerseLocation value opens the current document at that verse; the drawer is
        // closed in either case.
        if (verseValue is otVerseLocation) {
            BibleWebViewRepo.openDocumentInMainWebView(
                otLibrary.getInstance().currentDocument,
                verseValue as ReadingLocation
            )
        }
        UXEventBus.getDefault().post(CloseDrawerEvent())
    }

    private fun handleSearch(inAppUrl: UrlActionParser) {
        val activity = contextRef.get()
        if (activity == null) {
            return
        }

        // MainScope starts a coroutine that is not tied to any lifecycle; the installed-product
        // check runs on the IO dispatcher and the search screen opens back on Main.
        MainScope()
            .launch(Dispatchers.Main) {
            val searchValue = inAppUrl.values?.getByName("SEARCH_TERM")
            // Uri.decode turns remaining percent escapes into characters; a missing term becomes
            // null and the search opens without one.
            val searchTerm = if (searchValue is OtString) Uri.decode(searchValue.value) else null
            val productValue = inAppUrl.values?.getByName("PRODUCT_ID")
            // A missing or non-LongValue product id becomes -1, which opens an unrestricted
            // search.
            val productId = if (productValue is LongValue) productValue.value else -1L
            if (productId <= 0) {
                NavUtils.openSearch(activity, searchTerm)
            } else {
                val isInstalled =
                    withContext(Dispatchers.IO) {
                        // The search is limited to the product only when it is among the
                        // downloaded product ids; otherwise the plain search opens.
                        otLibrary.getInstance().getDownloadedProductIds().contains2(productId)
                    }
                if (isInstalled) {
                    NavUtils.openSearch(activity, searchTerm, productId)
                } else {
                    NavUtils.openSearch(activity, searchTerm)
                }
            }
        }
    }

    private fun handleSettings(inAppUrl: UrlActionParser) {
        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "settings")
        // Names are compared case-insensitively; "display", "copy" and "library" all open
        // OtherFragment, and a null or unknown name opens the main settings screen.
        val settingName = inAppUrl.getString("SETTING_NAME")
        if ("fonts".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(FontFragment::class.java.getName())
        } else if ("colors".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(ColorFragment::class.java.getName())
        } else if ("scrolling".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(ScrollingFragment::class.java.getName())
        } else if ("hyperlink".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(HyperlinkFragment::class.java.getName())
        } else if ("display".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(OtherFragment::class.java.getName())
        } else if ("copy".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(OtherFragment::class.java.getName())
        } else if ("resource_guide".equals(settingName, ignoreCase = true)) {
            launchResourceGuideSettings()
        } else if ("automaticsync".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(SyncFragment::class.java.getName())
        } else if ("autodownloads".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(SyncDocumentsFragment::class.java.getName())
        } else if ("library".equals(settingName, ignoreCase = true)) {
            launchSettingsFragment(OtherFragment::class.java.getName())
        } else {
            launchSettings()
        }
    }

    private fun handleChangeScrollSetting(inAppUrl: UrlActionParser) {
        val scrollMode = inAppUrl.getString("SETTING_VALUE")
        if ("horizontal".equals(scrollMode, ignoreCase = true)) {
            UXEventBus.getDefault().post(CloseDrawerEvent())
            // Writes true to setting 145 for "horizontal" and false for "vertical"; any other
            // value changes nothing and leaves the drawer open.
            SettingsManager.getInstance().saveBool(145, true, true)
        } else if ("vertical".equals(scrollMode, ignoreCase = true)) {
            UXEventBus.getDefault().post(CloseDrawerEvent())
            SettingsManager.getInstance().saveBool(145, false, true)
        }
    }

    private fun handleChangeThemeSetting(inAppUrl: UrlActionParser) {
        if (contextRef.get() == null) {
            return
        }

        val theme = inAppUrl.getString("SETTING_VALUE")
        // Only "default" and "dark" are recognised; any other value returns without closing the
        // drawer or changing the theme.
        if ("default".equals(theme, ignoreCase = true)) {
            UXEventBus.getDefault().post(CloseDrawerEvent())
            ReadingModeUtils.getInstance().setReadingMode(ReadingModeThemeEnum.DEFAULT_THEME)
        } else if ("dark".equals(theme, ignoreCase = true)) {
            UXEventBus.getDefault().post(CloseDrawerEvent())
            ReadingModeUtils.getInstance().setReadingMode(ReadingModeThemeEnum.NIGHT_THEME)
        }
    }

    private fun handleContactSupport() {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // Opens the email support screen of the help flow with both route flags set to true.
        HelpLauncher.launchHelpActivity(
            HelpScreenRoutes.EmailSupportScreen.withArgs(true, true),
            context
        )
    }

    private fun handleFunnel(inAppUrl: UrlActionParser) {
        // MessagingOtUrlData builds an id, a value and an optional message from the query
        // parameters; a null result ends the call with nothing recorded.
        val messagingData = MessagingOtUrlData.createDataFromParams(inAppUrl.params)
        if (messagingData != null) {
            val infoParser = DeviceRegistry.getInstance().device
            // The funnel entry is written only when the registered device is an InstallInfo, and
            // it is written before the context check, so it is recorded even if the context is
            // gone; the toast needs both a message and a live context.
            if (infoParser is InstallInfo) {
                val id = messagingData.id
                val value = messagingData.value

                infoParser.funnels.put(id, value)

                val context = contextRef.get()
                if (messagingData.message != null && context != null) {
                    Toast
                        .makeText(context, messagingData.message, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    private fun handleLibrary() {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        NavUtils.openLibrary(context)
    }

    private fun handleLogin(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val loginType = inAppUrl.getString("LOGIN_TYPE")
        // Only a LOGIN_TYPE of "new", in any case, requests the new-account form; a missing or
        // other type shows the normal login.
        val isNewAccount = (loginType != null && loginType.equals("new", true))
        NavUtils.showLogin(context, isNewAccount)
    }

    private fun handleLookup(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // The term is passed as stored, and may be null when the URL carried none.
        NavUtils.openResourceGuideLookup(context, inAppUrl.getString("SEARCH_TERM"))
    }

    /**
     * Shows the message whose id matches; a null id does nothing.
     */
    private fun handleMessage(id: String?) {
        if (id != null) {
            NavUtils.showMessageMatchingID(id)
        }
    }

    private fun handleMyStuffItem(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val mystuffItem = inAppUrl.getString("MYSTUFF_ITEM")
        // equals on a nullable String returns false for null, so a missing item matches none of
        // these names and nothing opens.
        if (mystuffItem.equals("history", ignoreCase = true)) {
            NavUtils.showHistory(context)
        } else if (mystuffItem.equals("notes", ignoreCase = true)) {
            NavUtils.showNotes(context)
        } else if (mystuffItem.equals("highlights", ignoreCase = true)) {
            NavUtils.showHighLights(context)
        } else if (mystuffItem.equals("ribbons", ignoreCase = true)) {
            NavUtils.showRibbons(context)
        } else if (mystuffItem.equals("savedpassages", ignoreCase = true)) {
            NavUtils.showSavedPassages(context)
        } else if (mystuffItem.equals("tags", ignoreCase = true)) {
            NavUtils.showTags(context)
        } else if (mystuffItem.equals("help", ignoreCase = true)) {
            NavUtils.showHelp(context)
        } else if (mystuffItem.equals("about", ignoreCase = true)) {
            NavUtils.showAbout(context)
        } else if (mystuffItem.equals("synclog", ignoreCase = true)) {
            NavUtils.showSyncLog(context)
        }
    }

    private fun handleMyStuffMessages(inAppUrl: UrlActionParser) {
        if (contextRef.get() == null) {
            return
        }

        val messageId = inAppUrl.getString("MESSAGE_ID")
        // An empty or missing message id opens the message list instead of one message.
        if (messageId != null && messageId.length > 0) {
            handleMessage(messageId)
        } else {
            NavUtils.handleMessages()
        }
    }

    private fun handleProduct(inAppUrl: UrlActionParser, extras: Bundle?) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        if (extras != null) {
            val isNewTask = extras.getBoolean("IS_NEW_TASK")
        }

        // Only positive ids act. A document that is present and available opens in the reader with
        // no location; otherwise the product page opens with the id, the parser text, the
        // flattened query and "url" as launch source.
        val productId = inAppUrl.getLong("PRODUCT_ID")
        if (productId > 0) {
            val document = otLibrary.getInstance().getDocument(productId)
            if (document != null && document.isAvailable) {
              BibleWebViewRepo.openDocumentInMainWebView(
                document,
                null
              )
            } else {
                val bundle = Bundle()
                bundle.putLong("ProductID", productId)
                bundle.putString("url", inAppUrl.toString())
                bundle.putString("params", convertOtDictionaryToUrlParams(inAppUrl.params))
                bundle.putString("launch_source", "url")

                OTFragmentActivity.launch(context, ProductFragment::class.java, bundle)
            }
        }
    }

    private fun handleReadingPlans(inAppUrl: UrlActionParser) {
        if (contextRef.get() == null) {
            return
        }

        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "reading_plans")
        // A missing sub-key opens the reading plan list; otherwise a number is tried first and
        // named tabs are checked next.
        val subkey = inAppUrl.getString("READING_PLAN")
        if (subkey == null) {
            NavUtils.showMoreReadingPlans()
        } else {
            var subkeyId = 0L
            try {
                // Named keys such as "featured" fail this parse and are logged to Crashlytics,
                // leaving subkeyId 0 before the name checks below.
                subkeyId = subkey.trim { it <= ' ' }.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                CrashlyticsDelegate.log("subkey: $subkey")
                CrashlyticsDelegate.logException(e)
            }

            // Named keys win over numbers: featured, myplans and categories open tabs 0, 1 and 2;
            // a positive number such as "42" opens that plan with the original string; anything
            // else opens the list.
            if (subkey.equals("featured", ignoreCase = true)) {
                NavUtils.showMoreReadingPlansAtTab(0)
            } else if (subkey.equals("myplans", ignoreCase = true)) {
                NavUtils.showMoreReadingPlansAtTab(1)
            } else if (subkey.equals("categories", ignoreCase = true)) {
                NavUtils.showMoreReadingPlansAtTab(2)
            } else if (subkey.equals("more", ignoreCase = true)) {
                NavUtils.showMoreReadingPlans()
            } else if (subkeyId > 0) {
                NavUtils.showReadingPlans(subkey)
            } else {
                NavUtils.showMoreReadingPlans()
            }
        }
    }

    private fun handleSplitWindow(inAppUrl: UrlActionParser, extras: Bundle?) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // With no PRODUCT_ID the split type alone chooses what opens: none or an unknown type
        // opens a plain split window, while product, notes and resourceguide open their own views.
        val splitType = inAppUrl.getString("SPLIT_TYPE")
        val productIdString = inAppUrl.getString("PRODUCT_ID")
        if (productIdString == null || productIdString.length <= 0) {
            if (splitType == null || splitType.length <= 0) {
                NavUtils.openSplitWindow()
            } else if (splitType.equals("product", ignoreCase = true)) {
                NavUtils.openLastOpenedInSplitWindow(context)
            } else if (splitType.equals("notes", ignoreCase = true)) {
                NavUtils.openNotesInSplitWindow()
            } else if (splitType.equals("resourceguide", ignoreCase = true)) {
                NavUtils.openResourceGuideInSplitWindow(context)
            } else {
                NavUtils.openSplitWindow()
            }
        } else {
            var splitProductId = -1L
            try {
                // A non-numeric id is logged and leaves splitProductId at -1, which falls back to
                // the last opened document.
                splitProductId = productIdString.trim { it <= ' ' }.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                CrashlyticsDelegate.log("non-number productId received: $productIdString")
                CrashlyticsDelegate.logException(e)
            }

            // Both conditions are needed: a split type of "product" and a positive id; equals on a
            // nullable String treats a null type as no match.
            if (splitType.equals("product", ignoreCase = true) && splitProductId > 0) {
                NavUtils.openProductInSplitWindow(context, splitProductId)
            } else {
                NavUtils.openLastOpenedInSplitWindow(context)
            }
        }
    }

    private fun handleSplitWindowProduct(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // A PRODUCT_ID that is missing or not a LongValue becomes -1, and the split window then
        // shows the last opened document.
        val productValue = inAppUrl.values?.getByName("PRODUCT_ID")
        val productId = if (productValue is LongValue) productValue.value else -1L
        if (productId > 0) {
            NavUtils.openProductInSplitWindow(context, productId)
        } else {
            NavUtils.openLastOpenedInSplitWindow(context)
        }
    }

    private fun handleStoreAuthor(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // Ids below 1 do nothing. For author 77 the list URL becomes the URL for store category
        // 259 followed by "?author=77".
        val authorId = inAppUrl.getLong("AUTHOR_ID")
        if (authorId >= 1) {
            var urlFromUs = UrlBuilder2.getStoreCategoryUrl(259)
            val authorUrl = MutableText(urlFromUs)
            authorUrl.appendFormat("?author=%d", authorId)
            urlFromUs = authorUrl.buffer.toString()

            val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

            val bundle = Bundle()
            bundle.putBoolean("IS_PURCHASED_LIST", false)
            bundle.putString("url", urlFromUs)
            bundle.putString("url_params", urlParams)
            bundle
              .putString(
                "Title",
                context.resources.getString(R.string.library_author)
              )
            // The list fragment is told which window id and which container to use inside the
            // fragment activity.
            bundle.putInt("WindowID", 1)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTFragmentActivity.launch(context, StoreListFragment::class.java, bundle)
        }
    }

    private fun handleStoreCategory(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // The category id is used without a range check; whatever getLong returns is passed to the
        // URL builder.
        val category = inAppUrl.getLong("CATEGORY_ID")
        val categoryUrl = UrlBuilder2.getStoreCategoryUrl(category)

        val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

        val bundle = Bundle()
        bundle.putBoolean("IS_PURCHASED_LIST", false)
        bundle.putString("url", categoryUrl)
        bundle.putString("url_params", urlParams)
        bundle
          .putString("Title", context.resources.getString(R.string.annotations_category))
        bundle.putInt("WindowID", 1)
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        OTFragmentActivity.launch(context, StoreListFragment::class.java, bundle)
    }

    private fun handleStoreFeature(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val productIdParam = inAppUrl.values.getByName("PRODUCT_ID")
        // Only product id 80692 leads anywhere; any other value, or a missing id, returns without
        // launching.
        if (productIdParam is LongValue
            && productIdParam.value == 80692L // Hardcoded product-id
        ) {
            val screenRoute =
                AnnotationScreenRoutes.AnnotationPurchaseEnhancedNotesScreen
                    .withArgs(true)
            AnnotationsLauncher.launchAnnotationsScreenFullscreenFromSplit(screenRoute, context)
            val isTrialMissing = PaidFeatureManager.getInstance().isTrialMissing()
            val isInTrial = PaidFeatureManager.getInstance().isInTrial()
            // The status is chosen in this order: a missing trial gives can_start_trial, an active
            // trial gives in_trial, and otherwise trial_completed.
            val trialStatus =
                if (isTrialMissing) {
                    "can_start_trial"
                } else if (isInTrial) {
                    "in_trial"
                } else if (!isInTrial && !isTrialMissing) {
                    "trial_completed"
                } else {
                    "unknown"
                }
            AnalyticsDelegate.logEvent(
                "note_editor",
                "enhanced_notes_purchase_flow_screen_launched",
                AnalyticsParam("trial_status", trialStatus),
                AnalyticsParam("source", "inapp_url")
            )
        }
    }

    private fun handleStoreGiveaway(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val application = QuabeVioApplication.getInstance()
        // Without a network connection a toast is shown and the giveaway flow is not started.
        if (!application.networkConnected()) {
            Toast
                .makeText(context, R.string.network_access_is_unavailable, Toast.LENGTH_LONG)
                .show()
            return
        }

        val valuesDict = inAppUrl.values
        val promoCodeObj = valuesDict?.getByName("PROMO_CODE")
        // asType gives null when PROMO_CODE is missing or not an OtString, and in that case no
        // activity starts.
        val giveawayCodeOtString = ComparableObject.asType(promoCodeObj, OtString::class.java)

        val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

        if (giveawayCodeOtString != null) {
            val intent = Intent(context, NavActivity::class.java)
            intent.putExtra("params", urlParams)
            intent.putExtra("KEY_GIVEAWAY_CODE", giveawayCodeOtString.value)
            // NavActivity receives the navigation graph to inflate, along with the code and the
            // flattened query text.
            intent.putExtra("KEY_NAVIGATION_RESOURCE", R.navigation.promotion_navigation)
            context.startActivity(intent)
        }
    }

    private fun handleStoreProduct(inAppUrl: UrlActionParser, origin: String?) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // Only a LongValue product id opens the product page. The origin is written as
        // store_button_source here too, after logStoreSessionState may already have written it for
        // non-empty origins.
        val productIdParam = inAppUrl.values.getByName("PRODUCT_ID")
        if (productIdParam is LongValue) {
            val productId = productIdParam.value

            val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

            val bundle = Bundle()
            bundle.putLong("ProductID", productId)
            bundle.putString("params", urlParams)
            bundle.putString("launch_source", "url")
            if (origin != null) {
                otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", origin)
            }

            OTFragmentActivity.launch(context, ProductFragment::class.java, bundle)
        }
    }

    private fun handleStorePublisher(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // Unlike the author handler there is no positivity check, so any id returned by getLong is
        // appended as "?pub=N".
        val publisherId = inAppUrl.getLong("PUBLISHER_ID")
        var urlFromUs = UrlBuilder2.getStoreCategoryUrl(259)
        val authorUrl = MutableText(urlFromUs)
        authorUrl.appendFormat("?pub=%d", publisherId)

        urlFromUs = authorUrl.buffer.toString()

        val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

        val bundle = Bundle()
        bundle.putBoolean("IS_PURCHASED_LIST", false)
        bundle.putString("url", urlFromUs)
        bundle.putString("url_params", urlParams)
        bundle
          .putString("Title", context.resources.getString(R.string.library_publisher))
        bundle.putInt("WindowID", 1)
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        OTFragmentActivity.launch(context, StoreListFragment::class.java, bundle)
    }

    private fun handleStoreSubscription(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        // these constants equate to product FLAVORs
        val flavorValue = inAppUrl.values?.getByName("FLAVOR")
        // FLAVOR falls back to -1 when absent, and SubscriptionUtil maps the number to the
        // destination key for the overview screen.
        val productId = if (flavorValue is LongValue) flavorValue.value else -1L
        val destKey = SubscriptionUtil.flavorKeyForSubscriptionId(productId)

        val feed = SubscriptionFeedParser.subscriptionMarketingFeed
        // The overview launches only after the marketing feed has a value; before that the URL
        // does nothing.
        if (feed.value != null) {
            var setString: String? = null
            // The "set" query value becomes text by type: a Long such as 3 gives "3", a Double
            // such as 1.5 gives "1.50" using the default locale, an OtString is used as is, and
            // anything else ends as "none".
            val setValue = inAppUrl.params.getByName("set")
            val longValue = ComparableObject.asType(setValue, LongValue::class.java)
            if (longValue != null) {
                setString = String.format("%1\$d", longValue.value)
            } else {
                val doubleValue = ComparableObject.asType(setValue, DoubleValue::class.java)
                if (doubleValue != null) {
                    setString = String.format("%1\$.2f", doubleValue.value)
                } else {
                    val ostr = ComparableObject.asType(setValue, OtString::class.java)
                    if (ostr != null) {
                        setString = ostr.value
                    }
                }
            }

            SubscriptionLauncher
              .launchSubscriptionActivity(
                context,
                SubscriptionScreenRoutes.SubscriptionOverviewScreen
                  .withArgs(
                    destKey,
                    null,
                    null,
                    setString ?: "none",
                    SubscriptionLocationsEnum.URL,
                    null,
                    false
                  )
              )
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun handleVerseGuide(inAppUrl: UrlActionParser) {
    }

    private fun handleVotd(inAppUrl: UrlActionParser) {
        // For "votd/12.25" this sets December 25 of the current year and keeps the current time of
        // day; Calendar.MONTH is zero-based, hence the minus one.
        val day = inAppUrl.getLong("VOTD_DAY")
        val month = inAppUrl.getLong("VOTD_MONTH")
        val version = inAppUrl.getLong("VOTD_VERSION")
        var millisTime = System.currentTimeMillis()
        if (month > 0 && day > 0) {
            val cal = Calendar.getInstance()
            // Calendar is lenient by default, so an out-of-range month such as 13 rolls into the
            // next year rather than failing.
            cal[Calendar.MONTH] = month.toInt() - 1
            cal[Calendar.DAY_OF_MONTH] = day.toInt()
            millisTime = cal.timeInMillis
        }
        // A version of 0 or less, including a missing one, falls back to the translation VOTDRepo
        // currently uses.
        launchVotd(millisTime, if (version > 0) version.toInt() else VOTDRepo.getVOTDTranslation())
    }

    // endregion

    //=================================
    // UTILITY FUNCTIONS...
    //=================================
    //region HELPER FUNCTIONS

    private fun launchResourceGuideSettings() {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        UXEventBus.getDefault().post(CloseDrawerEvent())

        // Phones show the resource guide settings in a full fragment activity; other devices show
        // it in a dialog aimed at the dialog container.
        if (UIUtils.isPhone()) {
            val bundle = Bundle()
            OTFragmentActivity.launch(context, RCConfiguration::class.java, bundle)
        } else {
            val bundle = Bundle()
            bundle.putInt(
                FragmentTargetContainers.TargetKey,
                R.id.dialog_fragment_container
            )
            OTFragmentDialog
              .launch(
                context,
                RCConfiguration::class.java,
                bundle
              )
        }
    }

    private fun launchSettings() {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        UXEventBus.getDefault().post(CloseDrawerEvent())
        // The intent is built from the main activity that ActivityManager returns, but it is
        // started from the weakly held context.
        val intent =
            Intent(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
              Settings::class.java
            )
        context.startActivity(intent)
    }

    private fun launchSettingsFragment(fragmentName: String) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        UXEventBus.getDefault().post(CloseDrawerEvent())
        val intent =
            Intent(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                Settings::class.java
            )
        // This is the extra key that Android's PreferenceActivity reads to open a given fragment
        // first; Settings receives the fragment class name under it.
        intent.putExtra(":android:show_fragment", fragmentName)
        context.startActivity(intent)
    }

    private fun launchStoreHome(inAppUrl: UrlActionParser) {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val urlParams = convertOtDictionaryToUrlParams(inAppUrl.params)

        val bundle = Bundle()
        bundle.putString("params", urlParams)
        // The store home always opens at this fixed URL, with only the query text taken from the
        // deep link.
        bundle.putString("url", "melvovio://store/")
        OTFragmentActivity.launch(context, StoreFragment::class.java, bundle)
    }

    private fun launchStoreRecommended() {
        val context = contextRef.get()
        if (context == null) {
            return
        }

        val bundle = Bundle()
        // The tab is passed by its enum ordinal, so reordering StoreTabs changes which page opens.
        bundle.putInt("page", StoreTabs.RECOMMENDED_TAB.ordinal)
        bundle.putString("url", "melvovio://store/recommended")
        OTFragmentActivity.launch(context, StoreFragment::class.java, bundle)
    }

    private fun launchVotd(timestamp: Long, translation: Int) {
        // Uses the main activity from ActivityManager rather than the weak context. Phones get a
        // separate VOTD activity, while other devices open the start drawer first and then post
        // the route for the drawer to show.
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        if (UIUtils.isPhone()) {
            VOTDLauncher
              .launchVOTDActivity(
                activity!!,
                VOTDScreenRoutes.VOTDMainScreen
                  .withArgs(timestamp, translation, "menu")
              )
        } else {
            val event =
                OpenDrawerEvent2(
                  VOTDScreenRoutes.VOTDMainScreen.withArgs(timestamp, translation, "menu")
                )
            activity.drawerLayout.openDrawer(GravityCompat.START)
            UXEventBus.getDefault().post(event)
        }
    }

    /**
     * Always records "store" as the last deeplink type; the origin is written only when it is
     * non-null and non-empty.
     */
    private fun logStoreSessionState(origin: String?) {
        otSessionStatus
          .Instance()
          .LogStateForKeyAsString("session_last_handled_deeplink_type", "store")
        if (origin != null && origin.isNotEmpty()) {
            otSessionStatus
              .Instance()
              .LogStateForKeyAsString("store_button_source", origin)
        }
    }

    //endregion
    companion object {
        /**
         * Flattens a table into "key=value" pairs joined by "&", appending keys and values by
         * their string form without encoding; {source: messaging, set: 2} gives
         * "source=messaging&set=2" in key-set order, and a null or empty table gives null.
         */
        private fun convertOtDictionaryToUrlParams(dictionary: ValueHashTable?): String? {
            if (dictionary == null) {
                return null
            }

            val builder = StringBuilder()
            var firstWritten = false

            // The key set's items are cast to a list of ComparableObject, so every key is expected
            // to be one.
            @Suppress("UNCHECKED_CAST")
            for (keyName in dictionary.keySet().items as ArrayList<ComparableObject>) {
                val diValue = dictionary.get(keyName)
                if (firstWritten) {
                    builder.append("&")
                }
                firstWritten = true
                builder.append(keyName)
                builder.append("=")
                builder.append(diValue)
            }
            val result = builder.toString()
            return if (result.isEmpty()) null else result
        }

        fun getActionFromUrl(url: String?): String {
            url?.let {
                if (it.startsWith("melvovio://")) {
                    val urlWithoutPrefix = it.substring(11)
                    // Order matters: "login/new" must be tested before "login". The reading-plan
                    // and votd tests use matches, so they need the whole remainder;
                    // "mystuff/readingplans/42" gives reading_plan, but "votd/12.25" gives
                    // unknown.
                    return if (urlWithoutPrefix.startsWith("change_setting") || urlWithoutPrefix.startsWith("settings")) {
                        "settings"
                    } else if (urlWithoutPrefix.startsWith("store")) {
                        "store"
                    } else if (urlWithoutPrefix.startsWith("bible")) {
                        "bible"
                    } else if (urlWithoutPrefix.startsWith("mystuff/message")) {
                        "message"
                    } else if (urlWithoutPrefix.startsWith("login/new")) {
                        "login_new_account"
                    } else if (urlWithoutPrefix.startsWith("login")) {
                        "login"
                    } else if ("mystuff/readingplans/\\d+".toRegex().matches(urlWithoutPrefix)) {
                        "reading_plan"
                    } else if ("mystuff/readingplans/more".toRegex().matches(urlWithoutPrefix)) {
                        "reading_plan_store"
                    } else if ("votd".toRegex().matches(urlWithoutPrefix)) {
                        "votd"
                    } else {
                        "unknown"
                    }
                }
            }

            return "unknown"
        }

        /**
         * Posts a notification whose tap opens the main activity with the URL as intent data, so
         * the URL arrives the same way a deep link would. The lint check is suppressed because the
         * permission is checked just before notify.
         */
        @SuppressLint("MissingPermission")
        fun showTestNotificationWithUrl(context: Context, url: String) {
            // Create an Intent for the notification
            val intent = Intent(context, QuabeVioMainActivity::class.java)
            // The URL rides as the intent's data, and FLAG_IMMUTABLE marks the pending intent as
            // unchangeable by other apps.
            intent.setData(Uri.parse(url))

            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )

            // Build the notification
            val channelId = "657483"
            val message = "Test URL"
            val purpose = "Bible URL"
            val builder =
                NotificationCompat
                    .Builder(context, channelId)
                    .setSmallIcon(R.drawable.olive_tree_logo_white)
                    .setContentTitle(message)
                    .setContentText(purpose)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

            // Register the channel
            val name = "OT Test Channel"
            val description = "OT Test Subscription"
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // The channel is created on every call; creating a channel whose id already exists
            // does not add a second one.
            val channel =
                NotificationChannel(channelId, name, importance).apply {
                    this.description = description
                }

            val notificationManager =
                context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            with(NotificationManagerCompat.from(context)) {
                // Without the POST_NOTIFICATIONS grant the function returns silently and nothing
                // is posted.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // The fixed notification id means each new call replaces the previous test
                // notification instead of adding another.
                notify(657484, builder.build())
            }
        }
    }
}
