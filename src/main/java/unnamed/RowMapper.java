package unnamed;

import core.otData.sql.Sqlite3;

/**
 * Maps query results to blocks from the owner's database, and kind selects the mapping that invoke
 * applies. Every branch turns a 64-bit id into a block through getPrevious. invoke_2 runs a
 * separate query that groups blocks by hash.
 */
public final class RowMapper implements BiFunction2, ValueSupplier {
    // selects which result mapping invoke applies
    public final int kind;
    public final BlockRepository owner;

    public RowMapper(BlockRepository blockProvider, int kind) {
        this.kind = kind;
        this.owner = blockProvider;
    }

    @Override
    public Object invoke_2() {
        BlockRepository blockProvider = this.owner;
        SqlRowFactory rowFactory = SpineBlock.BLOCK_QUERY;
        // Produces "SELECT hash, count(*) FROM blocks GROUP BY hash ORDER BY count(*) DESC", so
        // the most repeated hashes come first.
        String query = String.format("SELECT %1$s, count(*) FROM %2$s GROUP BY %1$s ORDER BY count(*) DESC", "hash",
                "blocks");
        ChapterReader database = blockProvider.database;
        SqlRowFactory hashRowFactory = new SqlRowFactory(8);
        // The row factory created here is what maps the rows, and its result is cast to Boolean.
        return (Boolean) ((SqliteDataContext) database).Query(query, hashRowFactory);
    }

    @Override
    public Object invoke(Object database, Object statement) {
        switch (this.kind) {
            // Steps through every row and collects one block for each first-column id. A null
            // statement gives an empty list.
            case 0:
                {
                    MarkerSource rows = (MarkerSource) statement;
                    BlockRepository blockProvider = this.owner;
                    ObjectList2 blocks = new ObjectList2(SpineBlock.class);
                    while (rows != null) {
                        SqlStatement sqlStatement = (SqlStatement) rows;
                        if (!sqlStatement.step()) {
                            break;
                        }
                        blocks.addItem(blockProvider.database.getPrevious(
                                Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0)));
                    }
                    return blocks.toTypedList();
                }
            // Reads only the first row and returns null when there are no rows.
            case 1:
                {
                    MarkerSource rows = (MarkerSource) statement;
                    BlockRepository blockProvider = this.owner;
                    if (rows != null) {
                        SqlStatement sqlStatement = (SqlStatement) rows;
                        if (sqlStatement.step()) {
                            return blockProvider.database.getPrevious(
                                    Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0));
                        }
                    }
                    return null;
                }
            // Kinds 2 and 3 take the id directly from the first argument as a Long and ignore the
            // statement.
            case 2:
                {
                    Long mapId = (Long) database;
                    return this.owner.database.getPrevious(mapId);
                }
            case 3:
                {
                    Long mapId = (Long) database;
                    return this.owner.database.getPrevious(mapId);
                }
            // Any other kind reads the first row like kind 1 but also treats an id of 0 as no
            // result.
            default:
                {
                    MarkerSource rows = (MarkerSource) statement;
                    BlockRepository blockProvider = this.owner;
                    if (rows != null) {
                        SqlStatement sqlStatement = (SqlStatement) rows;
                        if (sqlStatement.step()) {
                            long blockId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                            if (blockId != 0L) {
                                return blockProvider.database.getPrevious(blockId);
                            }
                        }
                    }
                    return null;
                }
        }
    }
}
