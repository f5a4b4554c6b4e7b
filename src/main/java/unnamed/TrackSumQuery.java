/*
 * Reads tracks in two ways for the store held in session. invoke turns a statement's rows into a
 * list of TracksTable records, one for each row id in the first column. invoke_2 runs a scalar
 * query that sums FileSize over the tracks with no matching row in the table pairing tracks and
 * verses.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class TrackSumQuery implements BiFunction2, ValueSupplier {

    public final BibleVerseStore session;

    public TrackSumQuery(BibleVerseStore file) { session = file; }

    @Override
    public Object invoke(Object first, Object second) {

        DatabaseConnection connection = (DatabaseConnection)first;
        MarkerSource source = (MarkerSource)second;

        ObjectList2 list = new ObjectList2(MarkedRecord.class);
        // A null result yields an empty list rather than null.
        if (source == null)
            return list.toTypedList();

        // Create a track for each row id.
        while (true) {
            SqlStatement statement = (SqlStatement)source;
            if (!statement.step())
                return list.toTypedList();

            long trackId = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);

            // Add to list.
            list.addItem(new TracksTable(trackId, session.context));
        }
    }

    @Override
    public Object invoke_2() {
        Object[] args = new Object[4];
        TableRegistry model = ProductModel.DataModel();
        Cache tracksFactory = TracksTable.factory;
        Cache versesFactory = AudioVerseRecord.cache;
        // The SQL uses in.primaryKey as the table being summed, in.name as the joined table, and
        // in.primarySortColumn as its column matched against Id.
        SortSpec in = model.findOrBuildPair("Tracks", "Verses");
        args[0] = in.primaryKey;
        args[1] = in.name;
        args[2] = in.primarySortColumn;
        args[3] = "FileSize";

        // Sums the file size of the tracks that have no matching row in the joined table.
        String sql = String.format("        SELECT SUM(%1$s.%4$s)         FROM %1$s LEFT JOIN %2$s on %1$s.Id = %2$s.%3$s         WHERE  %2$s.%3$s IS NULL     ", args);
        Long biValueLong = (Long)session.context.Query(sql, SqliteDataContext.ScalarInt64);
        biValueLong.longValue();
        return biValueLong;
    }
}
