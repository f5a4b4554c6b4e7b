/*
 * Stands for the top of one product's table of contents, querying the shared store for
 * table_of_contents rows with that component_product_id and a null parent_id. getId counts those
 * top-level rows and getEntries returns their rowids, mapped through a DelegatingCallback.
 */
package unnamed;

/**
 * Table of contents root for one product. It has no location and always reports itself as not
 * valid.
 */
public final class TableOfContentsRoot extends ComparableObject implements ReferenceItem {
    public BookComponentStore store;
    public String title;
    public long productId;

    @Override
    public final ContentLocation GetLocation() {
        return null;
    }

    @Override
    public final String GetTitle() {
        return this.title;
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final long getId() {
        LazyValue lazyValue = TableOfContentsRow.cache;
        // productId is written into the SQL as a decimal literal, so product 12 gives a query
        // ending in component_product_id = 12 and parent_id is null.
        String sql = String.format("select count(*) from %1$s where %2$s = %3$d and %4$s is null", "table_of_contents", "component_product_id", this.productId, "parent_id");
        return (Long) this.store.Query(sql, SqliteDataContext.ScalarInt64);
    }

    @Override
    public final ObjectArray getEntries() {
        LazyValue lazyValue = TableOfContentsRow.cache;
        String sql = String.format("select rowid from %1$s where %2$s = %3$d and %4$s is null", "table_of_contents", "component_product_id", this.productId, "parent_id");
        return (ObjectArray) this.store.Query(sql, (BiFunction2) new DelegatingCallback(this, 27));
    }
}
