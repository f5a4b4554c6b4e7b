package unnamed;

/**
 * Fetches the ids of the rows of one table of a data set that match a where clause, in the given
 * order. All rows are in section 0; the results are fetched on first use and again on fetch().
 */
public class FetchController extends ComparableObject {

    /** The query the next fetch runs. */
    public static final class State {
        public QueryFilter filter;
        public String[] orderBy;
    }

    public final Object lock = new Object();
    public final State state = new State();
    public final ManagedDataSet dataSet;
    public final OtString tableName;
    private ObjectList2 results;

    public FetchController(ManagedDataSet dataSet, OtString tableName) {
        this.dataSet = dataSet;
        this.tableName = tableName;
    }

    public final void setFilter(QueryFilter filter) {
        synchronized (this.lock) {
            this.state.filter = filter;
            this.results = null;
        }
    }

    public final void setOrderBy(String... orderBy) {
        synchronized (this.lock) {
            this.state.orderBy = orderBy;
            this.results = null;
        }
    }

    /**
     * Runs the query again and keeps its rows; with no data context the result is empty.
     */
    public final ObjectList2 fetch() {
        SelectQuery query = new SelectQuery(this.tableName);
        synchronized (this.lock) {
            if (this.state.filter != null) {
                query.whereClause = this.state.filter;
            }
            if (this.state.orderBy != null) {
                query.setOrderTerms(this.state.orderBy);
            }
        }
        ObjectList2 rows = new ObjectList2(AnnotationSearchResult.class);
        ElementList ids = this.dataSet.PerformFetchRequest(query);
        if (ids != null) {
            for (int i = 0; i < ids.items.size(); i++) {
                LongValue id = ComparableObject.asType(ids.getItem(i), LongValue.class);
                if (id != null) {
                    rows.addItem(new AnnotationSearchResult(id.value, 0L));
                }
            }
        }
        synchronized (this.lock) {
            this.results = rows;
        }
        return rows;
    }

    /**
     * The rows of a section, fetched first if they are not yet; sections other than 0 are empty.
     */
    public final ObjectList2 fetchPage(long section) {
        ObjectList2 rows;
        synchronized (this.lock) {
            rows = this.results;
        }
        if (rows == null) {
            rows = fetch();
        }
        return section == 0L ? rows : new ObjectList2(AnnotationSearchResult.class);
    }

    public final int getRowCount(int section) {
        return fetchPage(section).size();
    }

    public final AnnotationSearchResult getRow(int section, int row) {
        return (AnnotationSearchResult) fetchPage(section).get(row);
    }
}
