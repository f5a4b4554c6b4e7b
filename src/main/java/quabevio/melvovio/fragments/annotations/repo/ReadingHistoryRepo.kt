/*
 * Reads the reading history through a ReadingHistoryList, either as a flat list of events or as
 * events grouped under their group titles with each book's availability. It also reads and writes
 * the stored sort mode, which both loaders apply as the group mode. Both loaders set the mode,
 * mark the list dirty and load the groups before walking the group indexes, loading each group
 * before reading its items.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryItem
import core.otBook.library.otLibrary
import unnamed.OtString
import unnamed.AppNavigator
import unnamed.HistoryEvent
import unnamed.ReadingHistoryList
import unnamed.SettingsManager

object ReadingHistoryRepo {

    fun loadHistory(): List<HistoryEvent> {
        val fetchController = ReadingHistoryList(1L, AppNavigator.getInstance())
        // setting 1236 holds the reading history sort mode
        fetchController.setGroupMode(SettingsManager.getInstance().readInt64(1236, 1))
        fetchController.markDirty()
        fetchController.setGroupMode(fetchController.groupMode)
        fetchController.loadGroups()
        val outList = mutableListOf<HistoryEvent>()

        val mainGroup = fetchController.getCount().toInt()
        for (i in 0 until mainGroup) {
            fetchController.loadGroup(i.toLong())
            val subItemCount = fetchController.getItemCount(i.toLong()).toInt()
            for (j in 0 until subItemCount) {
                // Null items are skipped, so the result can be shorter than the summed item
                // counts. Events come out in group order, then item order.
                val event = fetchController.getItem(i.toLong(), j.toLong())?.let {
                    HistoryEvent(it.value, AppNavigator.getInstance())
                }
                event?.let {
                    outList.add(it)
                }
            }
        }
        return outList
    }

    fun groupHistory(fetchController: ReadingHistoryList): Map<String, List<ReadingHistoryItem>> {
        fetchController.setGroupMode(SettingsManager.getInstance().readInt64(1236, 1))
        fetchController.markDirty()
        fetchController.setGroupMode(fetchController.groupMode)
        fetchController.loadGroups()

        val outMap = mutableMapOf<String, MutableList<ReadingHistoryItem>>()

        for (i in 0L until fetchController.getCount()) {
            var groupTitle: OtString? = null
            if (i >= 0) {
                // A missing or empty title list leaves needsUpdate true, which reloads the groups
                // and reads the title again. An index past the end of the title list leaves the
                // title null, and that group is skipped.
                var needsUpdate = true
                synchronized(fetchController.lock4) {
                    fetchController.titleList?.let {
                        needsUpdate = it.items.size == 0
                        if (!needsUpdate && i < it.items.size) {
                            groupTitle = it.getItem(i) as OtString?
                        }
                    }
                }
                if (needsUpdate) {
                    fetchController.loadGroups()
                    synchronized(fetchController.lock4) {
                        fetchController.titleList?.let {
                            if (i < it.items.size)
                                groupTitle = it.getItem(i) as OtString?
                        }
                    }
                }
            }

            groupTitle?.value?.let { title ->
                outMap[title] = mutableListOf()
                fetchController.loadGroup(i)
                val subItemCount = fetchController.getItemCount(i).toInt()
                for (j in 0 until subItemCount) {
                    val event = fetchController.getItem(i, j.toLong())?.let {
                        HistoryEvent(it.value, AppNavigator.getInstance())
                    }
                    event?.let {
                        // A book counts as available only if the library returns a document for
                        // the productId and that document reports isAvailable; a null book gives
                        // false.
                        val book = otLibrary.getInstance().getDocument(it.getInt64AtColumnNamed("productId"))
                        outMap[title]?.add(
                            ReadingHistoryItem(it, book?.isAvailable == true, book)
                        )
                    }
                }
            }


        }

        return outMap
    }

    /**
     * Returns 1 when the setting has not been stored.
     */
    fun getHistorySortFlag(): Long {
        return SettingsManager.getInstance().readInt64(1236, 1)
    }

    fun setHistorySortFlag(sortFlag: Int = 1) {
        SettingsManager.getInstance().saveInt64(1236, true, sortFlag.toLong())
    }
}
