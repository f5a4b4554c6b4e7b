/*
 * Abstract table record base that adds one shared, table-factory-backed cache.
 */
package unnamed;

public abstract class TableRecord extends AbstractTableRecord {
    public static final Cache factory = new Cache(new TableFactory(4));
}
