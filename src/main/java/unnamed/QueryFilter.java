package unnamed;

/**
 * A where clause handed to a fetch controller: the condition text and its arguments.
 */
public class QueryFilter extends WhereClause {

    public QueryFilter() {
        super();
    }

    public QueryFilter(String query, ItemList predicate) {
        super(query, predicate);
    }

    public QueryFilter(MutableText query, ItemList predicate) {
        super(query, predicate);
    }
}
