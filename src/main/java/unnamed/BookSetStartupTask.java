/*
 * At startup, reconciles each single-component book set in the library with its on-disk database
 * and logs how long the pass took. For each such collection it opens the component database and,
 * inside a transaction, removes every component product whose media rows point at no manifest
 * item. It then compares the components built from the product with those stored in the database.
 * Any differences are applied, followed by a SchemaFactory pass over the database. invoke_4
 * separately forwards a database handle to BookSetManager.forceCanonicalOrder.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.logging.otLogger;

import java.util.Iterator;

public final class BookSetStartupTask implements VoidAction, UnaryFunction {
    public final BookSetManager manager;

    @Override
    public void invoke() {
        BookSetManager bookSetManager = this.manager;
        // Wall-clock start in seconds; its difference from endTime is logged with two decimals,
        // for example "1.37 seconds".
        double startTime = new CalendarDate().toUnixSeconds();
        final TypedMap collections = bookSetManager.library.getCollections();

        Iterator<Long> iterator = collections.keys().iterator();

        while (iterator.hasNext()) {
            Long collectionId = iterator.next();
            long tempDocId = collectionId;

            ProductComponents productComponents = (ProductComponents) collections.getValue(collectionId);

            // Only collections with exactly one component are processed; all others are left
            // untouched.
            if (productComponents.componentCount == 1) {
                SqliteDataContext bookSetDatabase = bookSetManager.openComponentDatabase(productComponents, true);

                // A database that cannot be opened is logged as fatal for this collection, and the
                // loop moves on to the next one.
                if (bookSetDatabase == null) {
                    otLogger logger = otLogger.Instance();
                    String message = String.format("Failed to get book set database for %d", productComponents.product.GetObjectId());
                    logger.LogFatal(message, "Book Sets");
                } else {
                    LazyValue factory = ContentMediaItem.MEDIA_FACTORY;
                    factory = ManifestItem.FACTORY;
                    // Selects each distinct component_product_id that has an rc_content_media row
                    // whose media_id matches no rowid in manifest_items.
                    final String sql = String.format("select distinct(%1$s) from %2$s where %3$s not in (select rowid from %4$s)", "component_product_id", "rc_content_media", "media_id", "manifest_items");

                    SqliteDatabaseBackup backup = bookSetDatabase.GetDatabaseHandle();

                    SavepointTransaction transaction = null;

                    DisposableHandle2 statement = null;

                    try {
                        // Without a handle there is nothing to prepare or lock, so statement and
                        // transaction stay null.
                        if (backup != null) {
                            statement = backup.database.prepareFormatted(sql, new Object[0]);
                        } else {
                            statement = null;
                        }

                        if (backup != null) {
                            SqliteDatabase database = backup.database;

                            transaction = database.BeginTransaction();
                        }

                        if (backup == null) {
                            if (transaction != null) {
                                transaction.Dispose();
                            }

                            if (statement != null) {
                                statement.Dispose();
                                statement = null;
                            }

                            if (backup != null) {
                                backup.Dispose();
                                backup = null;
                            }
                        } else {
                            try {
                                // Each returned id is passed to removeProduct with the same
                                // handle, so all removals fall inside the transaction opened
                                // above.
                                while (statement != null && ((SqlStatement) statement).step()) {
                                    SqliteDatabaseBackup internalHandle = backup;

                                    long componentProductId = Sqlite3.sqlite3_column_int64(
                                            ((SqlStatement) statement).statementHandle, 0);

                                    BookSetManager.removeProduct(internalHandle, componentProductId);
                                }

                                // The removals become permanent only when the loop finishes. An
                                // exception skips the commit, and the finally still disposes the
                                // transaction.
                                transaction.commit();
                            } finally {
                                if (transaction != null) {
                                    transaction.Dispose();
                                    transaction = null;
                                }
                            }

                            // Each disposed resource is set to null so the outer finally does not
                            // dispose it a second time.
                            if (statement != null) {
                                statement.Dispose();
                                statement = null;
                            }

                            if (backup != null) {
                                backup.Dispose();
                                backup = null;
                            }
                        }

                        // localKey holds the components built from the product; localIndex holds
                        // those stored in the database under this collection id.
                        EntryIndex localKey = bookSetManager.buildComponents(productComponents);

                        EntryIndex localIndex = BookSetManager.loadComponents(
                                tempDocId, bookSetDatabase);

                        boolean hasItems = false;
                        // The diff runs when either side has entries; when both are empty, nothing
                        // is compared.
                        if (localKey.orderedEntries.items.size() > 0) {
                            hasItems = true;
                        } else if (localIndex.orderedEntries.items.size() > 0) {
                            hasItems = true;
                        }

                        if (hasItems) {
                            // Compute the diff between loaded items and local items
                            ObjectList2 diffResults = BookSetManager.computeComponentDiff(localIndex, localKey);

                            // Check if there are differences
                            boolean hasDifferences = diffResults.items.size() > 0;

                            // Changes are applied only when the diff is non-empty, and only then
                            // is runInComponentDb called with id 0 and a new SchemaFactory.
                            if (hasDifferences) {
                                // Apply the differences
                                bookSetManager.applyComponentChanges(
                                        diffResults, tempDocId, bookSetDatabase, false);

                                SchemaFactory schemaFactory = new SchemaFactory(bookSetManager);

                                bookSetManager.runInComponentDb(0L, bookSetDatabase, schemaFactory);
                            }

                            bookSetDatabase.Close();
                        }
                    } finally {
                        // Releases the statement and the handle if an exception left them open.
                        if (statement != null) {
                            statement.Dispose();
                            statement = null;
                        }

                        if (backup != null) {
                            backup.Dispose();
                            backup = null;
                        }
                    }
                }
            }
        }

        final Object[] formatArgs = new Object[1];

        double endTime = new CalendarDate().toUnixSeconds();
        formatArgs[0] = endTime - startTime;

        otLogger logger = otLogger.Instance();
        logger.LogInfo(String.format("BookSetManager startup took %.2f seconds", formatArgs), "Book Sets");
    }

    /**
     * Casts the context to a database handle and returns forceCanonicalOrder's result for it.
     */
    @Override
    public Object invoke_4(Object context) {
        SqliteDatabaseBackup backup = (SqliteDatabaseBackup) context;
        return BookSetManager.forceCanonicalOrder(backup);
    }

    public BookSetStartupTask(BookSetManager manager) {
        this.manager = manager;
    }
}
