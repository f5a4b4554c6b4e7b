/*
 * Gathers lemma_form values for a word from every mapping database in the install folder. The
 * constructor opens each install-folder file whose name starts with "ot_Mapper", ignoring case.
 * lookupLemmas queries the databases in order, first for the word as a lemma and, while nothing
 * has been found, for the word as an inflected form. Results go into one set, so duplicates across
 * databases collapse.
 */
package unnamed;

import java.util.HashSet;

public class MappingLibrary extends ComparableObject
{
    public static MappingLibrary instance;
    public final ElementList mappers;
    
    public MappingLibrary() {
        this.mappers = new ElementList();
        final ObjectArray listFiles = ((FileDirectory)AppServices.getAppData().GetInstallFolder()).listFiles();
        for (int i = 0; i < listFiles.length; ++i) {
            final DatabaseStore db = (DatabaseStore)listFiles.elements[(int)i];
            // Each listing entry is cast to DatabaseStore, so the folder listing is expected to
            // hold only such entries.
            if (new OtString(db.GetName()).startsWithIgnoreCase("ot_Mapper")) {
                final PooledSqliteDatabase db2 = new PooledSqliteDatabase();
                db2.Open(db, 1);
                this.mappers.add(db2);
            }
        }
    }
    
    public final ObjectArray lookupLemmas(final String s) {
        final ObjectList2 list = new ObjectList2(String.class);
        if (s == null) {
            return list.toTypedList();
        }
        final ObjectSet objectSet = new ObjectSet(new String[0]);
        // The input is normalized once and bound as the single query parameter for every database.
        final ItemList fromString = ItemList.fromString(StringUtil.normalize(s, true));
        for (int size = this.mappers.items.size(), i = 0; i < size; ++i) {
            final PooledSqliteDatabase sqliteDatabase2 = asType(((ObjectList)this.mappers).getItem(i), PooledSqliteDatabase.class);
            if (sqliteDatabase2 != null) {
                final DisposableHandle2 rawQuery = sqliteDatabase2.rawQuery("select lemma_form from mappings where lemma_form = ?", fromString);
                try {
                    // Only the first row of the exact-lemma query is read.
                    if (rawQuery != null && ((SqliteRowReader)rawQuery).hasValidRow()) {
                        final OtString string = ((SqliteRowReader)rawQuery).readString(0);
                        if (string != null) {
                            objectSet.add(string.value);
                        }
                    }
                }
                finally {
                    if (rawQuery != null) {
                        rawQuery.Dispose();
                    }
                }
                // the word is not a lemma itself, so look it up as an inflected form
                if (objectSet.set.size() == 0) {
                    // The set is shared across databases, so once any earlier database produced a
                    // match, later databases skip this inflected-form query.
                    final DisposableHandle2 rawQuery2 = sqliteDatabase2.rawQuery("select lemma_form from mappings where inflected_form = ?", fromString);
                    try {
                        while (rawQuery2 != null && ((SqliteRowReader)rawQuery2).hasRow()) {
                            final OtString string2 = ((SqliteRowReader)rawQuery2).readString(0);
                            if (string2 != null) {
                                objectSet.add(string2.value);
                            }
                        }
                    }
                    finally {
                        if (rawQuery2 != null) {
                            rawQuery2.Dispose();
                        }
                    }
                }
            }
        }
        // Results come out in HashSet iteration order, which is not sorted. A null input has
        // already returned an empty list before any query.
        for (final String s1 : (HashSet<String>)objectSet.set) {
            list.addItem(s1);
        }
        return list.toTypedList();
    }
}
