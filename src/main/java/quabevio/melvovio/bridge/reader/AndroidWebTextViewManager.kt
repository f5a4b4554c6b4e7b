/*
 * Creates reader text views for windows and keeps two registries shared by every instance, one for
 * views and one for reported words-per-screen counts. CreateWebTextView builds a
 * QuabeVioCoreInterface and stores it under its window id unless the window type is 3. Both lookup
 * methods read that same map. NotifyApproximateWordsPerScreen stores positive counts, and
 * GetApproximateWordsPerScreen returns them in place of its fixed estimate.
 */
package quabevio.melvovio.bridge.reader

import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import core.otReader.webTextView.otWebTextView
import core.otReader.webTextView.otWebTextViewManager
import unnamed.AppNavigator
import unnamed.SubscriptionSyncManager

class AndroidWebTextViewManager : otWebTextViewManager() {
    companion object {
         /**
          * Keyed by window id; lives in the companion, so all manager instances share one map.
          */
         var view_map : MutableMap<Long,otWebTextView> = mutableMapOf<Long,otWebTextView>()
         /**
          * Keyed by window type, not window id.
          */
         var words_per_page_map : MutableMap<Int,Long> = mutableMapOf<Int,Long>()
    }
    override fun CreateWebTextView(windowId: Long, windowType: Int): otWebTextView {
        var brci = QuabeVioCoreInterface(windowId, SubscriptionSyncManager.getInstance(), AppNavigator.getInstance())
        // Window type 3 views are not registered for lookup
        if(windowType!=3) {
            view_map.put(windowId, brci)
        }
        return brci
    }

    /**
     * The base is 64, so types 1 and 2 get 64 * 4 = 256 and every other type gets 64, unless a
     * count was reported for that type.
     */
    override fun GetApproximateWordsPerScreen(forWindowType: Int): Long {
        val bitmapWidth = 64
        val x1 = bitmapWidth * 1

        val reg = x1
        val x = reg.toLong()

        val splitScaleFactor = 4

        val splitWidth = x * splitScaleFactor

        // Main and split windows use the scaled estimate unless a measured value was reported
        return (if (forWindowType == 1 || forWindowType == 2) splitWidth else x)
                .let { if(words_per_page_map.contains(forWindowType)) words_per_page_map[forWindowType]!! else it }
    }

    fun GetIdForWindow(windowId: Long): Int {
        return 0
    }

    override fun GetMainWindowId(): Int {
        return 1
    }

    fun GetSplitWindowId(): Int {
        return 2
    }



    override fun GetWebTextViewForID(windowId: Long): otWebTextView? {
        return view_map.get(windowId)
    }

    override fun GetWebTextViewForType(windowType: Int): otWebTextView? {
        // The type number is used as an id key, so this finds a view only if one was created with
        // a window id equal to that number.
        return view_map.get(windowType.toLong())
    }

    @Synchronized
    override fun NotifyApproximateWordsPerScreen(forWindowType: Int, numberOfWords: Long) {
        // Zero or negative counts are dropped, so the fixed estimate stays in use.
        if(numberOfWords>0)
            words_per_page_map[forWindowType] = numberOfWords
    }
}
