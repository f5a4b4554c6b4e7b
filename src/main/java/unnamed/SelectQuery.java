/*
 * Holds the parts of a SQL SELECT and assembles them into text on demand. Callers set a table name
 * or custom SQL, a WHERE clause, order terms and a limit, and buildSql joins them. Bind arguments
 * and WHERE parameters are stored alongside but not written into the text. A lock object guards
 * the order-term list between setOrderTerms and buildSql.
 */
package unnamed;

import java.util.ArrayList;

public class SelectQuery extends ComparableObject
{
    public String tableName;
    public WhereClause whereClause;
    public ObjectList2 orderTerms;
    public int limit;
    public OtString customSql;
    public int startIndex;
    public int flags;
    public ItemList bindArgs;
    public final Object queryLock;
    
    public SelectQuery() {
        this((String)null);
    }
    
    public SelectQuery(final OtString otString) {
        this(otString.value);
    }
    
    public SelectQuery(final String tableName) {
        this.queryLock = new Object();
        this.tableName = tableName;
        this.whereClause = null;
        this.orderTerms = new ObjectList2(String.class);
        // A limit of -1 means no LIMIT clause is emitted.
        this.limit = -1;
        this.customSql = null;
        this.startIndex = 0;
        this.flags = 0;
        this.bindArgs = null;
    }
    
    public SelectQuery(final SelectQuery selectQuery) {
        // The copy gets its own lock, plus a new WhereClause and a new order-term list built from
        // the source's contents. customSql is shared as the same OtString.
        this.queryLock = new Object();
        this.limit = selectQuery.limit;
        this.startIndex = selectQuery.startIndex;
        this.flags = selectQuery.flags;
        this.tableName = selectQuery.tableName;
        this.customSql = selectQuery.customSql;
        final WhereClause whereClause = selectQuery.whereClause;
        if (whereClause != null) {
            final WhereClause whereClause2 = new WhereClause();
            whereClause2.sql.assign(whereClause.sql);
            whereClause2.parameters = null;
            whereClause2.parameters = whereClause.parameters.copy();
            whereClause2.conditionCount = whereClause.conditionCount;
            this.whereClause = whereClause2;
        }
        final ObjectList2 orderTerms = selectQuery.orderTerms;
        if (orderTerms != null) {
            this.orderTerms = new ObjectList2(String.class, (String[])orderTerms.toTypedList().elements);
        }
        final ItemList bindArgs = selectQuery.bindArgs;
        if (bindArgs != null) {
            this.bindArgs = bindArgs.copy();
        }
    }
    
    public final OtString buildSql() {
        MutableText mutableText;
        // Custom SQL takes precedence over the table name, and with neither set the method returns
        // null. A WHERE clause, order terms and limit are still appended after custom SQL.
        if (this.customSql != null) {
            mutableText = new MutableText(this.customSql);
        }
        else if (this.tableName != null) {
            (mutableText = new MutableText(2048)).appendString("SELECT rowid FROM ");
            mutableText.appendString(this.tableName);
        }
        else {
            mutableText = null;
        }
        if (mutableText != null) {
            if (this.whereClause != null) {
                mutableText.appendString(" WHERE ");
                final MutableText sql = this.whereClause.sql;
                mutableText.appendOTString(new OtString(sql));
            }
            synchronized (this.queryLock) {
                if (this.orderTerms.items.size() > 0) {
                    mutableText.appendString(" ORDER BY ");
                    // Null terms are skipped without adding a separator, so terms {"x", null, "y
                    // DESC"} give " ORDER BY x, y DESC".
                    int n = 0;
                    for (final String s : (ArrayList<String>)this.orderTerms.items) {
                        if (s == null) {
                            continue;
                        }
                        final int n2 = n;
                        ++n;
                        if (n2 > 0) {
                            mutableText.appendString(", ");
                        }
                        mutableText.appendString(s);
                    }
                }
            }
            // For example, table "notes", where "a = ?", order term "x" and limit 10 give "SELECT
            // rowid FROM notes WHERE a = ? ORDER BY x LIMIT 10". startIndex and flags play no part
            // in the text.
            if (this.limit != -1) {
                mutableText.appendString(" LIMIT ");
                mutableText.appendInt(this.limit);
            }
        }
        OtString otString;
        if (mutableText != null) {
            otString = new OtString(mutableText);
        }
        else {
            otString = null;
        }
        return otString;
    }
    
    public final void setWhereClause(final String s, final ItemList list) {
        final OtString str = new OtString(s);
        this.whereClause = null;
        // The new clause fully replaces any earlier one; conditions are not combined.
        this.whereClause = new WhereClause(str, list);
    }
    
    public final void setCustomSqlText(final String s, final ItemList list) {
        this.setCustomSql(new OtString(s), list);
    }
    
    public final void setCustomSql(final OtString customSql, final ItemList bindArgs) {
        // Both values are replaced, including with null.
        if (this.customSql != customSql) {
            this.customSql = customSql;
        }
        if (this.bindArgs != bindArgs) {
            this.bindArgs = bindArgs;
        }
    }
    
    public final void setOrderTerms(final String... array) {
        synchronized (this.queryLock) {
            // Clearing and refilling under the lock keeps buildSql from seeing a half-replaced
            // list.
            this.orderTerms.Clear();
            for (final String term : array) {
                this.orderTerms.addItem(term);
            }
        }
    }
    
    public final void setTableName(final OtString otString) {
        String value = null;
        if (otString != null) {
            value = otString.value;
        }
        this.tableName = value;
    }
    
    @Override
    public final OtString ToOTString() {
        // The string form is the generated SQL, or null when neither custom SQL nor a table name
        // is set.
        return this.buildSql();
    }
}
