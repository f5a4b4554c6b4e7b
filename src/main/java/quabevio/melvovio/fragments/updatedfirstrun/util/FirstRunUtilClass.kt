/*
 * Keeps the app's first-run state and decides which first-run steps should appear: initial setup,
 * tutorials and privacy consent screens. Most values are in default SharedPreferences, and the
 * first-run-completed flag is in a DataStore. Product ids the user chose or rejected are saved as
 * comma-joined strings by storeProducts and storeNotProducts, then parsed back by products and
 * notProducts. checkDownloads compares those ids with the library, requests downloads on Wi-Fi and
 * reports the outcome on the main thread. Mutable companion vars hold in-memory session state, and
 * preferencLock guards the interest sets and the product-list reads.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.firstRun.models.IFirstRunInterest
import quabevio.melvovio.fragments.main.repo.MainViewFirstLaunchRepo
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.LastSessionCrashedPersister
import quabevio.melvovio.util.RegisterEmail
import quabevio.melvovio.views.tutorials.data.FirstRunTutorialEnum

import com.sbstrm.appirater.AppiraterDialog

import core.otBook.library.otLibrary
import core.otRelatedContent.entity.RCEntityDatabase

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import unnamed.ConsentManager
import unnamed.BookProduct
import unnamed.DownloadManager2
import unnamed.LibraryProduct
import unnamed.ContentSection
import unnamed.EmptyObjectList
import unnamed.LongArrayList
import unnamed.TocEntry
import unnamed.StoreManager

/**
 * The constructor is private, so everything is reached through the companion object and no
 * instance state exists.
 */
class FirstRunUtil private constructor() {
    companion object {
        const val AMP_PACKAGE_NAME: String = "amp.quabevio.melvovio"
        const val ESV_PACKAGE_NAME: String = "esv.quabevio.melvovio"
        const val NIVPLUS_PACKAGE_NAME: String = "nivplus.quabevio.melvovio"
        const val FREE_PACKAGE_NAME: String = "quabevio.melvovio"
        const val MSG_PACKAGE_NAME: String = "msg.quabevio.melvovio"
        const val NLT_PACKAGE_NAME: String = "nlt.quabevio.melvovio"
        const val NKJV_PACKAGE_NAME: String = "nkjv.quabevio.melvovio"
        const val NIV_PACKAGE_NAME: String = "niv.quabevio.melvovio"

        /**
         * findProductsToDownload appends this id when RCEntityDatabase reports no installed file.
         */
        const val ENTITY_DATABASE_ID: Long = 17530
        const val NET_PRODUCT_ID: Long = 16750
        const val BASE_PACKAGE: String = "quabevio.melvovio"

        /**
         * Preference keys. RETRY_EMAIL and both product-list keys are also passed as their own
         * default values, so a missing entry reads back as the key name and is treated as nothing
         * stored.
         */
        private const val RETRY_EMAIL = "RETRY_EMAIL"
        private const val FIRST_RUN_COMPLETED = "COMPLETED_FIRST_RUN"
        private const val FIRST_RUN_COMPLETED_NOT_PRODUCTS = "FIRST_RUN_COMPLETED_NOT_PRODUCTS"
        private const val FIRST_RUN_COMPLETED_PRODUCTS = "FIRST_RUN_COMPLETED_PRODUCTS"
        private const val FIRST_RUN_INTERESTS = "FIRST_RUN_INTERESTS"
        private const val FIRST_RUN_INTERESTS_GROUPS = "FIRST_RUN_INTERESTS_GROUPS"
        private const val FIRST_RUN_INTERESTS_INCLUDE_SUBS = "FIRST_RUN_INTERESTS_INCLUDE_SUBS"
        private const val TUTORIAL_COMPLETED = "COMPLETED_TUTORIAL"
        private const val SHOULD_RUN_SUB_TUTORIAL = "SHOULD_RUN_SUB_TUTORIAL"
        private const val FIRST_RUN_START_COUNT = "FIRST_RUN_START_COUNT"
        /**
         * Internal outcome codes of checkDownloads. Each one maps to exactly one
         * EntityDbDownloadCallback method.
         */
        private const val RESULT_DOWNLOADED = 1
        private const val RESULT_WIFI = 2
        private const val RESULT_DATA = 3
        private const val RESULT_NO_CONNECTION = 4

        /**
         * Taken from the application singleton when the companion is first initialised. Every
         * preference read here that does not take a Context parameter uses it.
         */
        private val context: QuabeVioApplication = QuabeVioApplication.getInstance()
        private val preferencLock = Object()

        /**
         * Overwritten by chooseAppropriateFirstRunTutorial and otherwise stays BaseTutorial.
         */
        var firstRunTutorialEnum: FirstRunTutorialEnum = FirstRunTutorialEnum.BaseTutorial

        private const val TUTORIAL_SHOW_ONLY_SPLASH = "TUTORIAL_SHOW_ONLY_SPLASH"
        private const val SHOULD_RECHECK_FIRT_RUN_BIBLES_WITH_NETWORK_NOW =
            "SHOULD_RECHECK_FIRT_RUN_BIBLES_WITH_NETWORK_NOW"

        /**
         * Collects the ids to fetch in three steps: chosen products not yet downloaded, then the
         * entity database if it is missing, then downloaded products flagged minified when
         * requested. Example: chosen [A, B], downloaded [A, C] with C minified and no entity file
         * gives [B, ENTITY_DATABASE_ID, C].
         */
        private fun findProductsToDownload(downloadMinifiedProducts: Boolean = false): List<Long> {
            val out: MutableList<Long> = java.util.ArrayList()
            val localGuids = otLibrary.getInstance().downloadedProductIds
            for (product_guid in products) {
                if (!localGuids.contains(product_guid)) {
                    out.add(product_guid)
                }
            }
            if (RCEntityDatabase.GetInstalledFile() == null) {
                out.add(ENTITY_DATABASE_ID)
            }

            if (downloadMinifiedProducts) {
                // Each downloaded id is cast to Long, so the library's id list must hold Longs at
                // runtime.
                for (productId in otLibrary.getInstance().downloadedProductIds.map { it as Long }) {
                    if (isResourceMinified(productId)) {
                        out.add(productId)
                    }
                }
            }

            return out
        }

        var alreadyShowedDataDownloadDialog = false

        var firstRunBiblesToggled = 0
        var firstRunSuspended = false

        var startupLibraryDocumentIds: ArrayList<Long>? = null

        /**
         * These timestamps start when the companion is initialised. The duration getters measure
         * from whatever value was last assigned.
         */
        var firstRunStartTime = Date()
        var firstRunLoginStartTime = Date()
        var firstRunSuspendTime = Date()

        val firstRunPurchases: MutableList<Long> = ArrayList()

        /**
         * The private flavour checks accept a null context, returning false, and ignore case. The
         * public app* checks below compare package names exactly.
         */
        private fun isEsv(context: Context?): Boolean {
            if (context == null) return false
            return context.packageName.equals(ESV_PACKAGE_NAME, ignoreCase = true)
        }

        private fun isFree(context: Context?): Boolean {
            if (context == null) return false
            return context.packageName.equals(FREE_PACKAGE_NAME, ignoreCase = true)
        }

        private fun isNiv(context: Context?): Boolean {
            if (context == null) return false
            return (context.packageName.equals(NIV_PACKAGE_NAME, ignoreCase = true)
                    ) || context.packageName.equals(NIVPLUS_PACKAGE_NAME, ignoreCase = true)
        }

        private fun isNkjv(context: Context?): Boolean {
            if (context == null) return false
            return context.packageName.equals(NKJV_PACKAGE_NAME, ignoreCase = true)
        }

        /**
         * Wi-Fi always allows downloading. Otherwise a network connection is needed and the user
         * must have opted in to mobile data.
         */
        fun CanDownloadNow(context: Context): Boolean {
            return if (QuabeVioApplication.getInstance().wifiConnected()) true else QuabeVioApplication.getInstance()
                .networkConnected() && canUseMobileData(context)
        }

        /**
         * Also true for BASE_PACKAGE, which isNiv does not accept.
         */
        fun appHasNiv(context: Context): Boolean {
            val package_name = context.packageName
            return (package_name == NIVPLUS_PACKAGE_NAME
                    || package_name == NIV_PACKAGE_NAME
                    || package_name == BASE_PACKAGE)
        }

        fun appHasNkjv(context: Context): Boolean {
            val package_name = context.packageName
            return (package_name == NKJV_PACKAGE_NAME || package_name == BASE_PACKAGE)
        }

        /**
         * Only the seven listed package names count, so the AMP, MSG and NLT packages return
         * false.
         */
        fun appIsFree(context: Context): Boolean {
            val package_name = context.packageName
            return (package_name == ESV_PACKAGE_NAME ||
                    package_name == NKJV_PACKAGE_NAME ||
                    package_name == NIV_PACKAGE_NAME ||
                    package_name == NIVPLUS_PACKAGE_NAME ||
                    package_name == FREE_PACKAGE_NAME ||
                    package_name == "beta.quabevio.melvovio" ||
                    package_name == "dev.quabevio.melvovio")
        }

        /**
         * Defaults to false, so mobile data stays off until setCanUseMobileData stores true under
         * the same key.
         */
        fun canUseMobileData(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean("CAN_USE_MOBILE_DATA", false)
        }

        /**
         * The product list is computed on the calling thread before the IO coroutine starts. The
         * coroutine picks an outcome, and the child launch on Main delivers the callback and the
         * startup bookkeeping.
         */
        fun checkDownloads(callback: EntityDbDownloadCallback, downloadMinified: Boolean = false) {
            val chosenProducts = findProductsToDownload(downloadMinified)
            GlobalScope.launch(Dispatchers.IO) {
                val result: Int
                // Emptiness is checked first, so nothing to fetch reports onAlreadyDownloaded even
                // with no connection.
                result = if (!chosenProducts.isEmpty()) {
                    if (QuabeVioApplication.getInstance().wifiConnected()) {
                        for (product_guid in chosenProducts) {
                            val product = otLibrary.getInstance().getDocument(product_guid)
                            // Documents the library knows with documentType 2 are validated
                            // through the callback-based request, which gets an empty callback.
                            // All other ids, including unknown ones, go through
                            // requestProductValidationForId.
                            if (product != null &&
                                product.documentType == 2) {
                                StoreManager.getInstance().requestProductValidation(product_guid, null) { _ -> }
                            } else {
                                StoreManager.getInstance().requestProductValidationForId(product_guid)
                            }
                        }
                        RESULT_WIFI
                    } else if (QuabeVioApplication.getInstance().networkConnected()) {
                        // On mobile data nothing is requested. The list goes to onDataConnection
                        // so the caller can decide whether to use data.
                        RESULT_DATA
                    } else {
                        RESULT_NO_CONNECTION
                    }
                } else {
                    RESULT_DOWNLOADED
                }
                // A child of the IO coroutine, so callbacks and the rating prompt run on the main
                // thread after the requests above have been issued.
                launch(Dispatchers.Main) {
                    when (result) {
                        RESULT_WIFI -> callback.onDownloading()
                        RESULT_DATA -> callback.onDataConnection(chosenProducts)
                        RESULT_NO_CONNECTION -> callback.onNoConnection()
                        RESULT_DOWNLOADED -> callback.onAlreadyDownloaded()
                    }

                    // run appirater
                    val brma = ActivityManager.Instance()?.GetAsQuabeVioMainActivity()
                    // The rating prompt and the crash-flag reset happen only when a main activity
                    // is available.
                    if (brma != null) {
                        AppiraterDialog.appLaunched(brma, "startup")
                        LastSessionCrashedPersister.setSessionEndedInCrash(brma, false)
                    }
                }

            }
        }

        /**
         * A stored address is retried with the chosen products, and a successful registration
         * clears the entry so later calls do nothing. The comparison ignores case, so an address
         * equal to the sentinel in any case counts as absent.
         */
        fun checkEmailRetry() {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val email = pref.getString(RETRY_EMAIL, RETRY_EMAIL)!!
            if (!email.equals(RETRY_EMAIL, ignoreCase = true)) {
                val products = products
                if (RegisterEmail.RegisterEmail(email, products)) {
                    resetEmailRetry()
                }
            }
        }

        /**
         * Only study groups (pastoral, bible_study) and reading groups (bible_reading,
         * book_reading) are considered, and a lower priority number wins. Example: [reading p3,
         * study p1] yields Reading first, then Study because 1 < 3. Equal priorities keep the
         * earlier interest, and no match leaves BaseTutorial.
         */
        fun chooseAppropriateFirstRunTutorial(newInterests: List<IFirstRunInterest>) {
            var FRTutorial: FirstRunTutorialEnum =  FirstRunTutorialEnum.BaseTutorial

            var highestPriority = -1
            for (interest in newInterests) {
                val group: String? = interest.parsedInterest.group?.lowercase()
                var priority = interest.parsedInterest.priority
                val isStudy = group == "pastoral" || group == "bible_study"
                val isRead = group == "bible_reading" || group == "book_reading"

                if (isStudy || isRead) {
                    // While highestPriority is still -1, any matching interest wins. A null
                    // priority leaves it at -1, so the next match also overrides, but once a
                    // number is set, null-priority interests can no longer replace it.
                    if (highestPriority == -1 || (priority != null && priority < highestPriority)) {
                        if (priority != null) {
                            highestPriority = priority
                        }
                        FRTutorial =
                            if (isRead) FirstRunTutorialEnum.ReadingTheBibleTutorial else FirstRunTutorialEnum.StudyingTheBibleTutorial
                    }
                }
            }
            firstRunTutorialEnum = FRTutorial
        }

        /**
         * Scans the download queue in order and returns the first queued document whose primary
         * product is a chosen product, or -1 if none is. The chosen list is reread from
         * preferences for every queued item.
         */
        val currentDownloadingProduct: Long
            get() {
                for (so in DownloadManager2.getInstance().getQueuedDocuments().items as ArrayList<BookProduct>) {
                    for (product_guid in products) {
                        if (so.primaryProductId == product_guid) {
                            return product_guid
                        }
                    }
                }
                return -1
            }

        /**
         * Whole seconds, truncated, and absolute, so a clock moved backwards still gives a
         * positive value. Example: 90,500 ms gives 90.
         */
        val durationFromStart: Long
            get() = Math.abs(Date().time - firstRunStartTime.time) / 1000

        /**
         * Persisted with a default of 0. commit writes synchronously before the setter returns.
         */
        var firstRunStartCount: Int
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                return prefs.getInt(FIRST_RUN_START_COUNT, 0)
            }
            set(newVal) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                editor.putInt(FIRST_RUN_START_COUNT, newVal)
                editor.commit()
            }

        /**
         * An empty set is returned when nothing has been stored.
         */
        val interestGroups: Set<String>
            get() {
                synchronized(preferencLock) {
                    return PreferenceManager.getDefaultSharedPreferences(context)
                        .getStringSet(FIRST_RUN_INTERESTS_GROUPS, emptySet<String>()) ?: emptySet()
                }
            }

        /**
         * Returned as a list whose order is whatever the stored set iterates in, not the order the
         * interests were chosen.
         */
        val interests: List<String>
            get() {
                synchronized(preferencLock) {
                    return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                        FIRST_RUN_INTERESTS, emptySet<String>()
                    )?.toList() ?: emptyList()
                }
            }

        val loginDuration: Long
            get() = Math.abs(Date().time - firstRunLoginStartTime.time) / 1000

        /**
         * Blocks the calling thread until the DataStore emits its first value. An absent key reads
         * as false.
         */
        val newFirstRunCompleted: Boolean
            get() = runBlocking {
                async {
                    context.quabeVioDataStore.data.map {
                        it[QuabeVioDataStore.FIRST_RUN_COMPLETED] ?: false
                    }.first()
                }.await()
            }

        /**
         * Parses the rejected-product ids. The default sentinel and an empty string both give an
         * empty list. Example: "16583,16703" gives [16583, 16703]. A non-numeric piece makes
         * toLong throw NumberFormatException.
         */
        val notProducts: List<Long>
            get() {
                synchronized(preferencLock) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    var notProductsString: String? = prefs.getString(FIRST_RUN_COMPLETED_NOT_PRODUCTS, FIRST_RUN_COMPLETED_NOT_PRODUCTS)

                    // A null read is mapped onto the sentinel so the check below treats it as
                    // nothing stored.
                    if (notProductsString == null)
                        notProductsString = FIRST_RUN_COMPLETED_NOT_PRODUCTS

                    val out = ArrayList<Long>()
                    if (notProductsString.isNotEmpty() &&
                        !notProductsString.equals(FIRST_RUN_COMPLETED_NOT_PRODUCTS, ignoreCase = true)
                    ) {
                        // dropLastWhile removes trailing empty pieces, so a trailing comma does
                        // not reach toLong.
                        val split = notProductsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        for (productGuid in split) {
                            out.add(productGuid.toLong())
                        }
                    }
                    return out
                }
            }

        /**
         * Same format and parsing as notProducts, but for the chosen products that
         * findProductsToDownload, checkEmailRetry and the install checks rely on.
         */
        val products: List<Long>
            get() {
                synchronized(preferencLock) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    var productsString: String? = prefs.getString(FIRST_RUN_COMPLETED_PRODUCTS, FIRST_RUN_COMPLETED_PRODUCTS)

                    if (productsString == null)
                        productsString = FIRST_RUN_COMPLETED_PRODUCTS

                    val out = ArrayList<Long>()
                    if (productsString.isNotEmpty() && !productsString.equals(
                            FIRST_RUN_COMPLETED_PRODUCTS, ignoreCase = true
                        )
                    ) {
                        val split = productsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        for (productGuid in split) {
                            out.add(productGuid.toLong())
                        }
                    }
                    return out
                }
            }

        /**
         * Defaults to false. Its setter uses apply, so the write is asynchronous, unlike the
         * commit-based setters here.
         */
        val shouldRecheckFirstRunBiblesWithNetworkNow: Boolean
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                return prefs.getBoolean(SHOULD_RECHECK_FIRT_RUN_BIBLES_WITH_NETWORK_NOW, false)
            }

        val shouldRunSubTutorial: Boolean
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                return prefs.getBoolean(SHOULD_RUN_SUB_TUTORIAL, false)
            }

        val suspendDuration: Long
            get() = Math.abs(Date().time - firstRunSuspendTime.time) / 1000

        /**
         * With no explicit tutorial flag stored, this falls back to the DataStore first-run flag.
         * That fallback is evaluated, and blocks, on every call even when the preference exists.
         */
        val tutorialCompleted: Boolean
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                return prefs.getBoolean(TUTORIAL_COMPLETED, newFirstRunCompleted)
            }

        val tutorialShowOnlySplash: Boolean
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                return prefs.getBoolean(TUTORIAL_SHOW_ONLY_SPLASH, false)
            }

        /**
         * Reads the stored count and commits the count plus one, so 0 becomes 1.
         */
        fun incrementFirstRunStartCount() {
            firstRunStartCount++
        }

        /**
         * True when any downloaded id is among the chosen products, and false when none were
         * chosen. The chosen list is reread on every iteration.
         */
        fun isChosenProductInstalled(): Boolean {
            if (!products.isEmpty()) {
                val localGuids = otLibrary.getInstance().downloadedProductIds
                for (productGuid in localGuids) {
                    if (products.contains(productGuid)) {
                        return true
                    }
                }
            }
            return false
        }

        val isEsvApplication: Boolean
            get() = isEsv(context)

        /**
         * A fixed set of eight ids. Six of them also have labels in
         * mapProductToHumanReadableString.
         */
        fun isFirstRunFirstOptionProduct(productId: Long): Boolean {
            return productId == 16663L ||
                    productId == 16648L ||
                    productId == 16633L ||
                    productId == 17562L ||
                    productId == 16615L ||
                    productId == 16703L ||
                    productId == 16583L ||
                    productId == 27783L
        }

        val isFreeApplication: Boolean
            get() = isFree(context)

        /**
         * Linear scan of downloaded ids using Long equality.
         */
        fun isInstalled(productId: Long): Boolean {
            val localGuids = otLibrary.getInstance().downloadedProductIds
            for (otProductGuid in localGuids) {
                if (otProductGuid == productId) {
                    return true
                }
            }
            return false
        }

        val isNivApplication: Boolean
            get() = isNiv(context)

        val isNkjvApplication: Boolean
            get() = isNkjv(context)

        /**
         * Returns the book's isForceAutoUpdate flag. It returns false when the document, its
         * content or its book is missing, so unknown ids never count as minified.
         */
        fun isResourceMinified(productId: Long): Boolean {
            val doc = otLibrary.getInstance().getDocument(productId)
            if (doc != null) {
                val content = doc.content
                if (content != null) {
                    val book = content.book
                    if (book != null) {
                        return book.isForceAutoUpdate
                    }
                }
            }
            return false
        }

        /**
         * Unlisted ids map to an empty string rather than null.
         */
        fun mapProductToHumanReadableString(productId: Long): String {
            return when (productId) {
                16633L -> "NKJV"
                17562L -> "NIV"
                16615L -> "KJV"
                27783L -> "KJV Audio"
                16583L -> "ESV"
                16703L -> "NLT"
                41107L -> "CSB"
                else -> ""
            }
        }

        /**
         * Counts downloaded documents that the library reports as Bibles and stops as soon as the
         * count reaches 2. Ids the library cannot resolve are skipped.
         */
        fun multipleBiblesInstalled(): Boolean {
            var count = 0
            for (product_guid in otLibrary.getInstance().downloadedProductIds.map { it as Long }) {
                val product = otLibrary.getInstance().getDocument(product_guid)
                if (product != null && product.isBible) {
                    count++
                }
                if (count >= 2) {
                    return true
                }
            }
            return false
        }

        fun removeNotProducts(runnable: Runnable) {
            GlobalScope.launch(Dispatchers.IO) {
                // with no chosen products yet, not-chosen products are only removed while more than one Bible is installed
                if (products.isEmpty()) {
                    // The Bible count is rechecked before each deletion. Provided deleteDocument
                    // removes the id from the downloaded list, rejected Bibles A and B with only
                    // those two installed leave B in place: A is deleted at count 2 and B is
                    // skipped at count 1. notProducts is reparsed on every access.
                    for (i in notProducts.indices) {
                        val productId = notProducts[i]
                        if (multipleBiblesInstalled()) {
                            otLibrary.getInstance().deleteDocument(LibraryProduct.get(productId))
                        }
                    }
                } else {
                    // Once products were chosen, every rejected product is deleted without any
                    // Bible-count check.
                    for (productId in notProducts) {
                        otLibrary.getInstance().deleteDocument(LibraryProduct.get(productId))
                    }
                }

                // The runnable runs on the main thread only after all deletions have been
                // attempted.
                launch(Dispatchers.Main) {
                    runnable.run()
                }
            }

        }

        /**
         * After removal, checkEmailRetry reads the sentinel again and skips registration.
         */
        fun resetEmailRetry() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.remove(RETRY_EMAIL)
            editor.commit()
        }

        /**
         * Writes the same key that canUseMobileData and CanDownloadNow read.
         */
        fun setCanUseMobileData(context: Context, canUse: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean("CAN_USE_MOBILE_DATA", canUse).commit()
        }

        fun setNewFirstRunCompleted() {
            MainViewFirstLaunchRepo.getNextFirstLaunchAction()
            // The DataStore write runs in a newly created MainScope and this method returns before
            // it finishes, so newFirstRunCompleted may still read false immediately afterwards.
            MainScope().launch {
                context.quabeVioDataStore.edit {
                    it[QuabeVioDataStore.FIRST_RUN_COMPLETED] = true
                }
            }
        }

        /**
         * Only the free, NKJV and NIV flavours, matched ignoring case, run first run. It is
         * skipped when the startup library already held both ids that
         * mapProductToHumanReadableString labels NKJV and NIV, or when first run is recorded
         * complete. A null startup list counts as not holding them.
         */
        fun shouldRunFirstRun(): Boolean {
            val isSpecialApp = (isFreeApplication || isNkjvApplication || isNivApplication)
            val alreadyHasNewAndKingJames =
                startupLibraryDocumentIds?.containsAll(listOf(16633L, 17562L)) == true

            return isSpecialApp && !alreadyHasNewAndKingJames && !newFirstRunCompleted
        }

        /**
         * Returns false when there are no consent settings. Otherwise it returns true unless a
         * stored set matches the current consent version and every category and service has a
         * recorded response.
         */
        fun shouldRunPrivacyScreens(): Boolean {
            val manager = ConsentManager.getInstance()
            val settings = manager.settings ?: return false

            // The version is bound to the single placeholder, giving the selection "Version = ?".
            val sets = manager.Query(
                "Sets",
                String.format("%1\$s = ?", "Version"),
                EmptyObjectList(Any::class.java, arrayOf<Any?>(settings.consentVersion))
            )
            // The query result is cast to LongArrayList, and an empty result means the current
            // version was never recorded.
            if (sets == null || (sets as LongArrayList).size == 0) {
                return true
            }

            for (group in settings.consentGroups as Iterable<ContentSection>) {
                val cat = manager.findCategory(group.sortOrder, group.key)
                if (cat == null) {
                    // if there are any categories we don't have, show the screens
                    return true
                }

                for (pand in group.items as Iterable<TocEntry>) {
                    val item = manager.findService(pand.position, pand.label)
                    if (item == null || item.findLatestResponse() == null) {
                        // if we don't have the service, or don't have the response, show the screens.
                        return true
                    }
                }
            }

            // if we have all categories and answered all questions, return false.
            return false
        }

        /**
         * First run takes precedence, so privacy screens are shown as an update only outside it.
         */
        fun shouldRunPrivacyUpdate(): Boolean {
            val firstRun = shouldRunFirstRun()
            if (firstRun) {
                return false
            }

            return shouldRunPrivacyScreens()
        }

        fun shouldDoSubTutorial(): Boolean {
            return shouldRunSubTutorial
        }

        /**
         * Inverse of tutorialCompleted, so it inherits that property's fallback to the DataStore
         * first-run flag.
         */
        fun shouldDoTutorial(): Boolean {
            return !tutorialCompleted
        }

        /**
         * apply schedules the write asynchronously, so a read immediately afterwards in another
         * process may not see it.
         */
        fun setShouldRecheckFirstRunBiblesWithNetworkNow(recheck: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(SHOULD_RECHECK_FIRT_RUN_BIBLES_WITH_NETWORK_NOW, recheck)
            editor.apply()
        }

        fun setShouldRunSubTutorial(status: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(SHOULD_RUN_SUB_TUTORIAL, status)
            editor.commit()
        }

        fun setTutorialCompletedStatus(status: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(TUTORIAL_COMPLETED, status)
            editor.commit()
        }

        /**
         * The status is committed only when edit() yields an editor.
         */
        fun setShowOnlyTutorialSplash(status: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            if (editor != null) {
                editor.putBoolean(TUTORIAL_SHOW_ONLY_SPLASH, status)
                editor.commit()
            }
        }

        /////////// INTERESTS //////////////////
        fun storeInterestGroups(newInterestsGroups: Set<String>) {
            // The lock serialises this write against the interestGroups read, and commit makes it
            // synchronous.
            synchronized(preferencLock) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                editor.putStringSet(FIRST_RUN_INTERESTS_GROUPS, newInterestsGroups)
                editor.commit()
            }
        }

        /**
         * toSet stores a copy, so later changes to the caller's set do not affect what is
         * committed.
         */
        fun storeInterests(newInterests: Set<String>) {
            synchronized(preferencLock) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                editor.putStringSet(FIRST_RUN_INTERESTS, newInterests.toSet())
                editor.commit()
            }
        }

        /**
         * Joins the ids with commas and no trailing comma. Example: [1, 2, 3] gives "1,2,3", and
         * an empty array stores "", which notProducts reads as an empty list.
         */
        fun storeNotProducts(notProducts: Array<Long>) {
            val products = java.lang.StringBuilder()

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()

            for (i in notProducts.indices) {
                products.append(notProducts[i])
                if (i + 1 < notProducts.size) {
                    products.append(",")
                }
            }
            editor.putString(FIRST_RUN_COMPLETED_NOT_PRODUCTS, products.toString())
            editor.commit()
        }

        fun storeProducts(products: Array<Long>) {
            // Held under preferencLock so the products getter never sees a partially built write
            // from this method. The joining format matches storeNotProducts.
            synchronized(preferencLock) {
                val productsString = StringBuilder()

                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()

                for (i in products.indices) {
                    productsString.append(products[i])
                    if (i + 1 < products.size) {
                        productsString.append(",")
                    }
                }
                editor.putString(FIRST_RUN_COMPLETED_PRODUCTS, productsString.toString())
                editor.commit()
            }
        }
    }
}
