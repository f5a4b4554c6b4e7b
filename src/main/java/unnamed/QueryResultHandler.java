/*
 * Reads rows of a SQLite statement into the consumer list, with kind choosing what each row
 * becomes: ids, ranges, records, wrapped records or quoted strings. Each reading kind steps until
 * no row is left and adds nothing when the statement is null. Kind 4 instead builds a create-index
 * query from two names, and kind 0 hands the work to the entity database.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otRelatedContent.entity.RCEntityDatabase;

public final class QueryResultHandler implements PairConsumer {
    public final int kind;
    public final ObjectList2 consumer;

    /**
     * Results land in the consumer list passed here; the reference is stored, not copied.
     */
    public QueryResultHandler(int kind, ObjectList2 consumer) {
        this.kind = kind;
        this.consumer = consumer;
    }

    /**
     * The database argument is not kept; this constructor only fixes kind to 6.
     */
    public QueryResultHandler(TemplateDatabaseSchema database, ObjectList2 consumer) {
        this.kind = 6;
        this.consumer = consumer;
    }

    @Override
    public final void invoke_3(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                // The entity database reads the statement itself and fills the consumer.
                RCEntityDatabase.readEntities(this.consumer, dbConnection, stmt);
                return;
            }
            case 1: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    // A null statement ends the loop at once with nothing added.
                    if (stmt == null) {
                        return;
                    } else if (!stmt.step()) {
                        return;
                    } else {
                        // Each row gives a document id, start index and end index in columns 0 to
                        // 2, becoming one range whose document is opened on the same connection.
                        long docId = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                        TracksTable doc = new TracksTable(docId, dbConnection);
                        long startIdx = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 1);
                        long endIdx = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 2);

                        ExcerptRange r = new ExcerptRange();
                        r.document = doc;
                        r.startIndex = startIdx;
                        r.endIndex = endIdx;
                        this.consumer.addItem(r);
                    }
                }
            }
            case 2: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    // Kinds 2, 3 and 7 behave alike, adding column 0 of each row as a boxed Long.
                    if (stmt == null || !stmt.step()) break;
                    Long id = Long.valueOf(Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0));
                    this.consumer.addItem(id);
                }
                return;
            }
            case 3: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    Long id = Long.valueOf(Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0));
                    this.consumer.addItem(id);
                }
                return;
            }
            case 4: {
                // Kind 4 does not read a statement: first is a table name, second a column name, and the
                // result is a one-column index query with no index name.
                String tableName = (String) first;
                String colName = (String) second;
                String[] columns = new String[1];
                columns[0] = colName;
                CreateIndexQuery query = new CreateIndexQuery(tableName, null, columns);
                // Exactly one query is added per call.
                this.consumer.addItem(query);
                return;
            }
            case 5: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    // Wraps each text value in single quotes, so abc becomes 'abc'.
                    String t = String.format("'%1$s'", Sqlite3.sqlite3_column_text16(stmt.statementHandle, 0));
                    this.consumer.addItem(t);
                }
                return;
            }
            case 6: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    // Each value goes into its own ValueHolder rather than a boxed Long.
                    long val = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                    ValueHolder v = new ValueHolder();
                    v.value = val;
                    this.consumer.addItem(v);
                }
                return;
            }
            case 7: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    Long id = Long.valueOf(Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0));
                    this.consumer.addItem(id);
                }
                return;
            }
            case 8: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    long id = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                    // Kinds 8 and 9 wrap each video track record in related video content, while
                    // kind 10 adds the bare record.
                    VideoTrackRecord rec = new VideoTrackRecord(id, dbConnection);
                    RelatedVideoContent rel = new RelatedVideoContent(rec);
                    this.consumer.addItem(rel);
                }
                return;
            }
            case 9: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    long id = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                    // Same row handling as kind 8.
                    VideoTrackRecord rec = new VideoTrackRecord(id, dbConnection);
                    RelatedVideoContent rel = new RelatedVideoContent(rec);
                    this.consumer.addItem(rel);
                }
                return;
            }
            case 10: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    long id = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                    // No wrapper is made here.
                    VideoTrackRecord rec = new VideoTrackRecord(id, dbConnection);
                    this.consumer.addItem(rec);
                }
                return;
            }
            default: {
                DatabaseConnection dbConnection = (DatabaseConnection) first;
                SqlStatement stmt = (SqlStatement) second;
                while (true) {
                    if (stmt == null || !stmt.step()) break;
                    // Any other kind, such as 11 or -1, builds a collection entry per row and also
                    // sets its context to this connection.
                    long id = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                    DatabaseRecord rec = new CollectionEntry(id, dbConnection);
                    rec.mContext = dbConnection;
                    this.consumer.addItem(rec);
                }
                return;
            }
        }
    }
}
