/*
 * Describes an index on one table by its columns and an optional WHERE condition, and renders it
 * as a CREATE INDEX IF NOT EXISTS statement.
 */
package unnamed;

public final class CreateIndexQuery extends ComparableObject {
    public final ObjectArray columns;
    public final String whereClause;
    public final String tableName;
    public CreateIndexQuery(String tableName, String whereClause, String... columnNames) {
        this.columns = new ObjectArray(String.class, columnNames, columnNames.length, false);
        this.whereClause = whereClause;
        this.tableName = tableName;
    }
    /**
     * Names the index after the table and its columns. For example, table books with columns a and
     * b gives CREATE INDEX IF NOT EXISTS books_on_a_b_index ON books (a,b); and a non-null
     * whereClause is appended before the semicolon.
     */
    public final String toSql() {
        Object[] formatArgs = new Object[3];
        Object[] nameArgs = new Object[2];
        nameArgs[0] = this.tableName;
        nameArgs[1] = OtString.joinWith("_", this.columns);
        formatArgs[0] = String.format("%1$s_on_%2$s_index", nameArgs);
        formatArgs[1] = this.tableName;
        formatArgs[2] = OtString.joinWith(",", this.columns);
        MutableText buildSql = MutableText.format("CREATE INDEX IF NOT EXISTS %1$s ON %2$s (%3$s)", formatArgs);
        String condition = this.whereClause;
        if (condition != null) {
            buildSql.appendFormat(" WHERE %1$s", condition);
        }
        buildSql.appendString(";");
        return buildSql.buffer.toString();
    }
}
