package unnamed;

/**
 * Serves the reading history of one window to a sectioned list: one section per group of the
 * history list (a day by default), with the group title as header and the history events as rows.
 */
public final class HistoryController extends ComparableObject {
    public final ReadingHistoryList list;
    public final AppNavigator store;

    public HistoryController(long sourceEngineId, AppNavigator store) {
        this.store = store;
        this.list = new ReadingHistoryList(sourceEngineId, store);
    }

    /** Limits the rows read by each query; 0 or less reads them all. */
    public final void setLimit(int limit) {
        synchronized (this.list.lock4) {
            this.list.query.limit = limit > 0 ? limit : -1;
        }
    }

    /** Drops the loaded groups so that the next access reads the history again. */
    public final void reload() {
        this.list.markDirty();
        this.list.setGroupMode(this.list.groupMode);
    }

    public final int getSectionCount() {
        return this.list.getCount();
    }

    public final long getRowCount(int section) {
        return this.list.getItemCount(section);
    }

    public final OtString getSectionHeader(int section) {
        this.list.getCount();
        synchronized (this.list.lock4) {
            if (this.list.titleList == null || section >= this.list.titleList.items.size()) {
                return null;
            }
            return (OtString) this.list.titleList.getItem(section);
        }
    }

    public final HistoryEvent getRow(int section, int row) {
        LongValue id = this.list.getItem(section, row);
        return id == null ? null : this.store.getEventById(id.value);
    }
}
