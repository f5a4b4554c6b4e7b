package unnamed;

/**
 * The search state of the running app: the search range kept with the default search options, and
 * whether the range changed since the last search ran.
 */
public final class SearchSettings extends ComparableObject {
    public volatile boolean filterChanged;

    /**
     * The range linked to the default search options, or null when none is set.
     */
    public final SearchFilter getCurrentFilter() {
        SearchOptionsSet options = SearchOptions.getInstance().loadDefaultOptions();
        return options == null ? null : options.loadByRowId();
    }

    /**
     * Links the range to the default search options in place of the previous one; null only
     * unlinks the previous one.
     */
    public final void setCurrentFilter(SearchFilter filter) {
        SearchOptionsSet options = SearchOptions.getInstance().loadDefaultOptions();
        if (options != null) {
            options.save(null);
            if (filter != null) {
                options.save(filter);
            }
        }
    }
}
