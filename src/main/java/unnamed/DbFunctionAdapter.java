/*
 * Exposes one ManifestItemStore to callers that expect either a no-argument supplier or a
 * two-argument function, and the constructor's kind chooses what the two-argument call returns.
 * The supplier call parses the store's manifest into a package. The two-argument calls resolve ids
 * through the store's context, either one id directly or one id for each row of a stepped SQL
 * statement.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.exception.otException;

/**
 * Function object, selected by kind, for a {@link ManifestItemStore}: looks up items by id,
 * reads query rows into lists and maps, and parses the store's manifest.
 */
public final class DbFunctionAdapter implements BiFunction2, ValueSupplier {
    /**
     * 0 and 1 look up a single id, 3 builds a name-to-header map, and any other value builds a
     * list of chunks.
     */
    public final int kind;
    public final ManifestItemStore owner;

    public DbFunctionAdapter(ManifestItemStore manifestItemStore, int i) {
        this.kind = i;
        this.owner = manifestItemStore;
    }

    @Override
    public Object invoke_2() {
        SourceBackedSettings sourceBackedSettings = this.owner.manifest;
        if (sourceBackedSettings == null) {
            return null;
        }
        // A manifest that fails to parse yields null, just as a missing manifest does, so callers
        // cannot tell the two cases apart.
        try {
            return EpubParser.getPackageOrNull(sourceBackedSettings);
        } catch (otException e) {
            return null;
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return this.owner.context.getHeader((Long) obj);
            case 1:
                return this.owner.context.getChunkAt((Long) obj);
            default:
                // Column 0 of each row is taken as a chunk id, and a null result set gives an
                // empty list rather than null.
                DatabaseConnection databaseConnection = (DatabaseConnection) obj;
                MarkerSource sqliteResult = (MarkerSource) obj2;
                ManifestItemStore owner = this.owner;
                Class<TreeNode> schemaType = TreeNode.class;
                ObjectList2 objectList2 = new ObjectList2(schemaType);
                if (sqliteResult != null) {
                    while (true) {
                        SqlStatement stmt = (SqlStatement) sqliteResult;
                        if (!stmt.step()) break;
                        long columnValue = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                        objectList2.addItem(owner.context.getChunkAt(columnValue));
                    }
                }
                return objectList2.toTypedList();
            case 3:
                DatabaseConnection databaseConnection2 = (DatabaseConnection) obj;
                MarkerSource sqliteResult2 = (MarkerSource) obj2;
                ManifestItemStore owner2 = this.owner;
                Class<MediaDescriptor> schemaType2 = MediaDescriptor.class;
                TypedMap resultMap = new TypedMap(schemaType2);
                if (sqliteResult2 != null) {
                    while (true) {
                        SqlStatement stmt = (SqlStatement) sqliteResult2;
                        if (!stmt.step()) break;
                        long columnValue = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
                        // Column 1 text is the key and the header for column 0 is the value, so a
                        // row (7, "a") maps "a" to the header of id 7.
                        resultMap.put(Sqlite3.sqlite3_column_text16(stmt.statementHandle, 1), owner2.context.getHeader(columnValue));
                    }
                }
                return resultMap;
        }
    }
}
