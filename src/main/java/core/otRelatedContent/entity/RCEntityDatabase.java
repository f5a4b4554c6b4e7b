/*
 * Opens and queries the installed SQLite file of related-content entities. Its table model links
 * entities and cross-reference groups to rows of packed verse ranges. openDatabase first brings an
 * unversioned file up to version 1 by running a migration script from the app's raw resources,
 * then returns the opened instance or null. Counting and listing by entity type and verse ranges
 * share one SQL predicate from BuildPredicate and join the verse-range table to the entity table.
 * Static row readers step through a statement and turn the first column of each row into an
 * RCEntity or a count, and public static wrappers expose them and the setup methods.
 */
package core.otRelatedContent.entity;

import android.content.Context;

import com.melvovio.core.R;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otData.sql.Sqlite3;
import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otArgumentNullException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import unnamed.AppServices;
import unnamed.BiFunction2;
import unnamed.Cache;
import unnamed.TableRegistry;
import unnamed.DatabaseConnection;
import unnamed.DatabaseStore;
import unnamed.EmptyObjectList;
import unnamed.FileDirectory;
import unnamed.LibraryDispatcher;
import unnamed.LongValue;
import unnamed.MarkerSource;
import unnamed.DispatchRunnable;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.ObjectSet;
import unnamed.QueryResultHandler;
import unnamed.ReadingLocation;
import unnamed.RegexMatcher;
import unnamed.ResultHandler;
import unnamed.SqlStatement;
import unnamed.SqliteDataContext;
import unnamed.SqliteDatabaseBackup;
import unnamed.TableBuilder;
import unnamed.OtString;

public class RCEntityDatabase extends SqliteDataContext implements IEntitiesProvider {

    /**
     * Static cache behind DataModel; its value is cast to TableRegistry on each read.
     */
    static Cache sDataModel = new Cache(new LibraryDispatcher(4));
    /**
     * Static cache behind Instance; its value is cast to RCEntityDatabase on each read.
     */
    static Cache sInstance = new Cache(new LibraryDispatcher(5));

    public RCEntityDatabase() {
        this(GetInstalledFile());
    }

    public RCEntityDatabase(DatabaseStore databaseStore) {
        super(databaseStore);
    }

    @Override
    public int GetExpectedVersion() {
        return 1;
    }

    public static DatabaseStore GetInstalledFile() {
        // The settings object is cast to FileDirectory, so it must implement that type.
        return (((FileDirectory) AppServices.getSettings()).getFile("otEntityDatabase.sqlite"));
    }

    public static TableRegistry DataModel() {
        return (TableRegistry) sDataModel.get();
    }

    /**
     * Links the entity table and the cross-reference table to the verse-range table with the same
     * options, links cross-references to entities by default, then registers all three tables.
     * CountEntities and GetEntities join verse ranges to entities through these links.
     */
    public static TableRegistry createDataModel() {
        TableRegistry model = new TableRegistry();
        TableBuilder entityDef = RCEntity.TableModel();
        TableBuilder verseRangeDef = RCVerseRange.TableModel();
        TableBuilder xrefDef = RCCrossReferencesGroup.TableModel();
        entityDef.linkWithOptions(verseRangeDef, 0, false, 0);
        xrefDef.linkDefault(entityDef);
        xrefDef.linkWithOptions(verseRangeDef, 0, false, 0);
        model.registerTable(entityDef);
        model.registerTable(verseRangeDef);
        model.registerTable(xrefDef);
        return model;
    }

    // Runs the bundled migration script when the installed database has no version yet.
    public static RCEntityDatabase openDatabase() {
        RCEntityDatabase newDatabase = new RCEntityDatabase();
        SqliteDataContext currentDB = new SqliteDataContext(newDatabase.GetFile());
        try {
            // Mode 1 is used here only to read the stored version. The file is reopened with mode
            // 2, and the script runs, only when that version is 0.
            boolean open = currentDB.Open(1);
            if (open) {
                int currentVersion = currentDB.GetCurrentVersion();
                if (currentVersion == 0) {
                    open = currentDB.Open(2);
                    if (open) {
                        Context context = IoC.Graph().getContext();
                        InputStream migrationFileStream = context.getResources().openRawResource(R.raw.entity_database_migration);
                        try {
                            SqliteDatabaseBackup db = currentDB.GetDatabaseHandle();
                            try {
                                // The whole script is read as UTF-8 and run in one Execute call.
                                // The version is written only when Execute reports success, so a
                                // failed run leaves version 0 and the script runs again on the
                                // next openDatabase.
                                String migrationString = IOUtils.toString(migrationFileStream, "UTF8");
                                open = db.database.Execute(migrationString);
                                if (open) {
                                    currentDB.SetCurrentVersion(newDatabase.GetExpectedVersion());
                                }
                            } finally {
                                if (db != null) db.Dispose();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            // The temporary context is disposed on every path, including exceptions, before the
            // returned instance opens the same file.
            currentDB.Dispose();
        }
        // When this final open fails the method returns null, so callers must check the result.
        boolean open = newDatabase.Open(1);
        if (!open) {
            newDatabase.Close();
            newDatabase = null;
        }
        return newDatabase;
    }

    public static RCEntityDatabase Instance() {
        return (RCEntityDatabase) sInstance.get();
    }

    /**
     * Builds a WHERE clause made of an optional verse-range subquery and an entity-type test;
     * ranges must not be null. For one range from book 1 chapter 2 verse 3 to verse 10 and type 2,
     * the result is verse_ranges.rowid IN (SELECT verse_ranges.rowid FROM verse_ranges WHERE
     * 66051<=end AND start<=66058) AND entity_type_id LIKE 2.
     */
    public String BuildPredicate(int entityType, ObjectArray ranges) {
        MutableText predicate = new MutableText();
        if (ranges.length > 0) {
            predicate.appendFormat("%1$s.rowid IN (SELECT %1$s.rowid FROM %1$s WHERE ", RCVerseRange.TableName());
            for (int i = 0; i < ranges.length; ++i) {
                // The ranges are joined with OR, so a stored range qualifies when it overlaps any
                // one of them.
                if (i > 0) predicate.appendString(" OR ");
                Object[] args = new Object[4];
                // Each element must be an otLocationRange. Its endpoints are converted to verse
                // locations before packing.
                otLocationRange aLocationRange = (otLocationRange) ranges.elements[i];
                otVerseLocation refStart = ReadingLocation.convertLocation(aLocationRange.start).getVerseLocation();
                otVerseLocation refEnd = ReadingLocation.convertLocation(aLocationRange.end).getVerseLocation();
                // Locations are stored packed as book << 16 | chapter << 8 | verse.
                args[0] = (refStart.book << 16) | (refStart.chapter << 8) | refStart.verse;
                args[1] = (refEnd.book << 16) | (refEnd.chapter << 8) | refEnd.verse;
                args[2] = "start";
                args[3] = "end";
                // Overlap test: a stored range matches when its end is at or after the query start
                // and its start is at or before the query end. A range that only touches the query
                // still counts.
                predicate.appendFormat("%1$d<=%4$s AND %3$s<=%2$d", args);
            }
            predicate.appendString(") AND ");
        }
        // With an empty ranges array the subquery is skipped, and only this type test remains.
        predicate.appendFormat("%1$s LIKE %2$d", "entity_type_id", entityType);
        return predicate.buffer.toString();
    }

    @Override
    public int CountEntities(int entityType, ObjectArray ranges) {
        if (ranges == null) {
            throw new otArgumentNullException("ranges");
        }
        LongValue count = new LongValue(0L);
        String predicate = BuildPredicate(entityType, ranges);
        QueryRelationship(
                RCVerseRange.TableName(),
                RCEntity.TableName(),
                String.format("COUNT(DISTINCT %1$s.rowid)", RCEntity.TableName()),
                predicate,
                null,
                null,
                new ResultHandler(count, 0));
        return (int) count.value;
    }

    @Override
    public ObjectArray GetEntities(int entityType, ObjectArray ranges) {
        return GetEntities(entityType, ranges, new LibraryDispatcher(3));
    }

    @Override
    public ObjectArray GetEntities(int entityType, ObjectArray ranges, BiFunction2 proc) {
        if (ranges == null) {
            throw new otArgumentNullException("ranges");
        }
        String predicate = BuildPredicate(entityType, ranges);
        ObjectList2 entityList = new ObjectList2(RCEntity.class);
        QueryRelationship(
                RCVerseRange.TableName(),
                RCEntity.TableName(),
                String.format("DISTINCT %1$s.rowid", RCEntity.TableName()),
                predicate,
                null,
                OtString.joinVarargs(".", RCEntity.TableName(), "title"),
                new DispatchRunnable(this, 3, proc, entityList));
        return entityList.toTypedList();
    }

    /**
     * Tries title patterns from strictest to loosest and returns the rows of the first pattern
     * that matches anything. For example, "  moses* " trims to "moses*", drops the asterisk and
     * tries only the exact title "moses". matchString must not be null.
     */
    public ObjectArray FindEntities(String matchString) {
        String searchString = matchString;
        searchString = searchString.replaceAll("^\\s*|\\s*$", "");
        boolean onlyExactMatch = RegexMatcher.matches(searchString, "\\*$");
        if (onlyExactMatch) {
            searchString = searchString.replaceAll("\\*$", "");
        }
        ObjectList2 patterns = new ObjectList2(String.class);
        patterns.addItem(searchString);
        if (!onlyExactMatch) {
            patterns.addItem(String.format("%%%1$s%%", searchString));
        }
        // Without the asterisk, a trailing single s, but not ss, is also tried without the s; for
        // example "apostles" also tries "apostle" and "%apostle%".
        if (!onlyExactMatch && RegexMatcher.matches(searchString, "(?<!s)s$")) {
            String singular = searchString.replaceAll("s$", "");
            patterns.addItem(singular);
            patterns.addItem(String.format("%%%1$s%%", singular));
        }
        String predicate = String.format("%1$s LIKE ?", "title");
        // Skips any pattern that has already been queried.
        ObjectSet seenPatterns = new ObjectSet(new String[0]);
        ObjectList2 results = new ObjectList2(RCEntity.class);
        for (String pattern : ((ArrayList<String>)patterns.items)) {
            if (seenPatterns.set.contains(pattern)) continue;
            seenPatterns.add(pattern);
            // The pattern is bound as a parameter, so a % or _ typed by the user also acts as a
            // LIKE wildcard.
            Query(
                    "rowid",
                    RCEntity.TableName(),
                    predicate,
                    new EmptyObjectList(Object.class, new Object[]{pattern}),
                    new QueryResultHandler(0, results));
            // Looser patterns are tried only while every stricter one has found nothing.
            if (results.items.size() > 0) break;
        }
        return results.toTypedList();
    }

    @Override
    public RCEntity GetEntity(long entityId) {
        return (RCEntity) GetEntity(RCEntity.TableName(), entityId, new LibraryDispatcher(2));
    }

    public RCEntity GetEntity(String identifier) {
        String predicate = String.format("%1$s = ?", "identifier");
        return (RCEntity) GetEntity(
                RCEntity.TableName(),
                predicate,
                new EmptyObjectList(Object.class, new Object[]{identifier}),
                new LibraryDispatcher(1));
    }

    @Override
    public TableRegistry GetDataModel() {
        return DataModel();
    }

    /**
     * Steps the statement until it reports no more rows. Each row's first column is passed to proc
     * as a rowid, and the returned entity is added to items. A null handle adds nothing, and proc
     * must return an RCEntity or the cast throws.
     */
    private void mapEachRow(
            BiFunction2 proc, ObjectList2 items, DatabaseConnection db, MarkerSource handle) {
        while (handle != null) {
            SqlStatement hDb = (SqlStatement) handle;
            boolean step = hDb.step();
            if (!step) {
                break;
            }
            long id = Sqlite3.sqlite3_column_int64(hDb.statementHandle, 0);
            items.addItem((RCEntity) proc.invoke(this, id));
        }
    }

    public static void mapRows(
            RCEntityDatabase database, BiFunction2 proc, ObjectList2 items, DatabaseConnection db, MarkerSource handle) {
        database.mapEachRow(proc, items, db, handle);
    }

    /**
     * These factories bind the id to the connection. A null id throws NullPointerException on
     * unboxing.
     */
    private static RCEntity newEntityById(Long id, DatabaseConnection database) {
        return new RCEntity(id.longValue(), database);
    }

    public static RCEntity createEntityById(DatabaseConnection database, Long id) {
        return newEntityById(id, database);
    }

    private static RCEntity newEntityByKey(Long id, DatabaseConnection database) {
        return new RCEntity(id.longValue(), database);
    }

    public static RCEntity createEntityByKey(DatabaseConnection database, Long id) {
        return newEntityByKey(id, database);
    }

    private static RCEntity newEntityByRangeId(DatabaseConnection database, Long id) {
        return new RCEntity(id.longValue(), database);
    }

    public static RCEntity createEntityByRangeId(DatabaseConnection database, Long id) {
        return newEntityByRangeId(database, id);
    }

    /**
     * Works like mapEachRow but builds each RCEntity directly from the rowid, with no factory.
     */
    private static void collectEntities(ObjectList2 results, DatabaseConnection database, MarkerSource handle) {
        while (handle != null) {
            boolean step = ((SqlStatement)handle).step();
            if (step == false) {
                return;
            }
            else {
                long id = Sqlite3.sqlite3_column_int64(((SqlStatement)handle).statementHandle, 0);
                results.addItem(new RCEntity(id, database));
            }
        }
    }

    public static void readEntities(ObjectList2 results, DatabaseConnection database, MarkerSource handle) {
        RCEntityDatabase.collectEntities(results, database, handle);
    }

    /**
     * Reads only the first row's first column. With a null handle or no rows, the holder keeps its
     * previous value, which is 0 in CountEntities.
     */
    private static void countRows(LongValue count, DatabaseConnection database, MarkerSource handle) {
        if(handle != null && ((SqlStatement)handle).step() != false) {
            long value = Sqlite3.sqlite3_column_int64(((SqlStatement)handle).statementHandle, 0);
            count.setValue(value);
        }
    }

    public static void readEntityCount(LongValue count, DatabaseConnection database, MarkerSource handle) {
        RCEntityDatabase.countRows(count, database, handle);
    }

    public static TableRegistry buildDataModel() {
        return RCEntityDatabase.createDataModel();
    }

    public static RCEntityDatabase migrateAndOpen() {
        return RCEntityDatabase.openDatabase();
    }
}
