package unnamed;

/**
 * The positional arguments of a query's "?" placeholders, in order.
 */
public class SearchPredicate extends ItemList {

    public final void addInt64(long value) {
        addId(value);
    }
}
