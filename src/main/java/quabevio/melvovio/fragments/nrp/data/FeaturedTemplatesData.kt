/*
 * Holds a shared, observable cache of featured sections plus the result of NrpUtil.requestMyPlans.
 * reload runs on an IO coroutine and loads top-level featured items when the network is connected.
 * It turns each item's cached entries into Element objects grouped under an ElementRoot, then
 * notifies observers on the main thread. clear sets both properties to null without notifying.
 */
package quabevio.melvovio.fragments.nrp.data

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import java.util.Observable
import unnamed.FeaturedItem
import unnamed.FileBackedCursor
import unnamed.JsonObjectWrapper
import unnamed.ObjectArray

object FeaturedTemplatesData : Observable() {
    var rootElements: List<ElementRoot>? = null
        private set
    var myPlans: List<UserReadingPlansData>? = null
        private set

    fun clear() {
        rootElements = null
        myPlans = null
    }

    fun reload() {
        GlobalScope.launch(Dispatchers.IO) {
            val list = mutableListOf<ElementRoot>()

            var topLevelItems: ObjectArray
            if (QuabeVioApplication.getInstance().networkConnected()) {
                topLevelItems = FeaturedItem.loadFeaturedItems()
            } else {
                // When offline, the empty array makes the loop add nothing, so rootElements
                // becomes an empty list rather than null.
                topLevelItems = ObjectArray(FeaturedItem::class.java, 0)
            }

            for (i in 0..<topLevelItems.length) {
                val topLevelItem = topLevelItems.elementAt(i) as FeaturedItem
                val cachedItems = topLevelItem.cachedItems.get() as ObjectArray

                val type: String? = (topLevelItem.source as JsonObjectWrapper?)?.getString("type")
                // Maps the source type to a code: null or an unknown type gives 0, which is
                // skipped below; my_devotionals gives 1, carousel 2, and template_list 3.
                val t = when {
                    type == null -> 0
                    type == "my_devotionals" || StringUtils.equals(
                        type,
                        "my_devotionals"
                    ) -> 1
                    type == "carousel" || StringUtils.equals(
                        type,
                        "carousel"
                    ) -> 2
                    type == "template_list" || StringUtils.equals(
                        type,
                        "template_list"
                    ) -> 3

                    else -> 0
                }

                if (t == 1) {
                    val elements = mutableListOf<Element>()
                    for (j in 0..<cachedItems.length) {
                        // tag_id falls back to 0 only when the source itself is null; only type 1
                        // sections pass it on.
                        val tag_id: Long = (topLevelItem.source as JsonObjectWrapper?)?.getLong("tag_id") ?: 0
                        elements.add(
                            Element(
                                cachedItems.elementAt(j) as FileBackedCursor,
                                t, tag_id
                            )
                        )
                    }

                    val tag_id: Long = (topLevelItem.source as JsonObjectWrapper?)?.getLong("tag_id") ?: 0
                    list.add(
                        ElementRoot(
                            t,
                            topLevelItem.resolvePath("title"),
                            tag_id,
                            elements
                        )
                    )
                } else if (t == 2 || t == 3) {
                    val elements = mutableListOf<Element>()
                    for (j in 0..<cachedItems.length) {
                        elements.add(
                            Element(
                                cachedItems.elementAt(j) as FileBackedCursor,
                                t
                            )
                        )
                    }

                    // Types 2 and 3 use the ElementRoot constructor that takes the title first and
                    // no tag id.
                    list.add(
                        ElementRoot(
                            topLevelItem.resolvePath("title"),
                            t, elements
                        )
                    )
                }
            }

            // Assigned only after the loop finishes, so observers never see a partly built list.
            rootElements = list
            myPlans = NrpUtil.requestMyPlans()

            // notifyObservers does nothing unless setChanged was called first, so these two calls
            // must stay in this order.
            launch(Dispatchers.Main) {
                setChanged()
                notifyObservers()
            }
        }
    }
}
