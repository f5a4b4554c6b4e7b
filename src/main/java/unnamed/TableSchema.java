package unnamed;

/**
 * A sync table's schema as the server sends it: the SQL statements that create the table and the
 * table version they build.
 */
public final class TableSchema extends ComparableObject {
    public int tableVersion;
    public OtString schema;
}
