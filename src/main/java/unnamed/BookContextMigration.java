/*
 * Checks whether a book's SQLite context file in the migrator's file store is already current and,
 * if not, rebuilds it. The rebuild fills an in-memory database from the book and applies the
 * migrator's migrations inside one transaction. It then rebuilds the indices and the temp-schema
 * objects, commits, and backs the memory database up into the store under the same name. On
 * success, handlers registered for the book's name or for "allFiles" are given the new file. After
 * either branch, the book's path is removed from the migrator's in-progress set under
 * migrator.lock.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

public final class BookContextMigration extends ComparableObject implements PendingTask {
    /**
     * Supplies the file store, the migrations, the handler registry and the lock that this task
     * shares with others.
     */
    public EpubDatabaseMigrator migrator;
    public SourceBackedSettings book;

    @Override
    public final String TaskName() {
        return "ContextMigrationTask";
    }

    @Override
    public final void doTask(CancelToken cancelToken) {
        final SourceBackedSettings docInfo = this.book;

        final EpubDatabaseMigrator migrator = this.migrator;

        final Object[] formatObjects = new Object[1];
        formatObjects[0] = ((FileEntry) docInfo.source).GetName();
        // The context file is named after the book source, so a book named "gen" maps to
        // "gen.sqlite". The same name is used for the lookup here and for the final backup.
        final String contextFileName = String.format("%1$s.sqlite", formatObjects);

        DatabaseStore context = migrator.fileStore.getFile(contextFileName);

        boolean isMigrated = false;

        // A missing file counts as not migrated and goes straight to the rebuild.
        if (context == null) {
            isMigrated = false;
        } else {
            SqliteDataContext dataContext = null;

            dataContext = new SqliteDataContext(context);

            try {
                final boolean isOpen = dataContext.Open(1);

                if (isOpen) {
                    final int version = dataContext.GetCurrentVersion();
                    // Only schema version 4 with a build timestamp that matches the book counts as
                    // migrated. Any other version, or a stale stamp, leads to the rebuild.
                    if (version == 4) {
                        boolean stampCurrent = EpubDatabaseMigrator.isBuildTimeStampCurrent(docInfo, dataContext);

                        if (stampCurrent) {
                            otLogger logger = otLogger.Instance();
                            String message = String.format("Already migrated book context: %1$s", ((FileEntry) docInfo.source).GetName());
                            logger.LogInfo(message);
                        }

                        isMigrated = stampCurrent;
                    } else {
                        isMigrated = false;
                    }
                } else {
                    // A file that cannot be opened is logged and then rebuilt rather than skipped.
                    otLogger logger = otLogger
                            .Instance();

                    String message = String.format(
                            "Could not open book context to check version: %1$s", ((FileEntry) docInfo.source)
                                    .GetName());

                    logger.LogError(message);

                    isMigrated = false;
                }
            } finally {
                // Disposed in finally so the check's connection is closed on every path, including
                // an exception from the version or timestamp check.
                dataContext.Dispose();
                dataContext = null;
            }
        }

        if (!isMigrated) {
            String bookFileName = ((FileEntry) docInfo.source)
                    .GetName();

            otLogger.Instance()
                    .LogInfo("Migrating " + bookFileName + "...");

            boolean success = true;

            // The rebuild runs in memory; the file store only sees the result through backupTo,
            // once every step has succeeded.
            SqliteMemoryFile memoryContext = new SqliteMemoryFile();

            final ContentDatabase contentDatabase = new ContentDatabase(docInfo, migrator, memoryContext);

            // If Open(2) fails, the whole rebuild is skipped and success stays false, which leads
            // to the failure log.
            success = contentDatabase.Open(2);

            SqliteDatabaseBackup backupHandle = null;
            SqliteDatabaseBackup databaseHandle = null;

            if (!success) {
                success = false;
            } else {
                databaseHandle = contentDatabase.GetDatabaseHandle();

                try {
                    backupHandle = databaseHandle;

                    // Export all parts to the database
                    contentDatabase.canAppend(65535, backupHandle);

                    // Set performance PRAGMAs
                    String pragmaSql = OtString.joinVarargs(";",
                            "PRAGMA synchronous=OFF",
                            "PRAGMA count_changes=OFF",
                            "PRAGMA journal_mode=MEMORY",
                            "PRAGMA temp_store=MEMORY");

                    SqliteDatabase sqliteDatabase = backupHandle.database;
                    boolean pragmaResult = sqliteDatabase.Execute(pragmaSql);

                    // All later schema work, from the migrations to the index recreation, runs
                    // inside this one transaction. If BEGIN fails, nothing else is attempted and
                    // success becomes false.
                    boolean beginResult = sqliteDatabase.Execute("BEGIN");

                    if (!beginResult) {
                        success = false;
                    } else {
                        // Apply migrations
                        migrator.applyMigrations(contentDatabase, 65535);

                        boolean dropIndicesSuccess;

                        dropIndicesSuccess = pragmaResult;

                        // Each index's name and its CREATE statement are collected into these
                        // parallel lists before any index is dropped, so the same indices can be
                        // recreated afterwards.
                        ObjectList2 indexNames = new ObjectList2(String.class);
                        ObjectList2 indexSqls = new ObjectList2(String.class);

                        String querySqlMaster = "SELECT name, sql FROM sqlite_master WHERE type='index'";

                        PairConsumer disp = new DispatchingTask(indexNames, indexSqls);
                        contentDatabase.Query(querySqlMaster, disp);

                        // Drop the existing indices
                        for (String indexName : (ArrayList<String>) indexNames.items) {
                            String dropSql = String.format("DROP INDEX %1$s", indexName);

                            // Every drop runs even after an earlier one fails; the &= only records
                            // that some step failed.
                            dropIndicesSuccess &= sqliteDatabase.Execute(dropSql);
                        }

                        ObjectList2 getTempSchema = new ObjectList2(String.class);

                        String querySqliteMaster = "SELECT name,type FROM temp.sqlite_master WHERE type IN ('table','view')";

                        // Collects into getTempSchema the statements that are executed below, one
                        // set for each temp table and view listed in temp.sqlite_master.
                        BiFunction2 callback = new DispatchRunnable(getTempSchema, 9, contentDatabase, backupHandle);

                        Boolean querySqlMasterResult = (Boolean) contentDatabase.Query(querySqliteMaster, callback);

                        // From here on this flag gathers every step: the temp-schema query, the
                        // drops, each temp-schema statement and each recreated index.
                        boolean querySqlMasterSuccess = querySqlMasterResult;

                        querySqlMasterSuccess &= dropIndicesSuccess;

                        // Execute the statements collected for the temporary tables and views
                        for (String schemaSql : (ArrayList<String>) getTempSchema.items) {
                            boolean executedSuccess = sqliteDatabase.Execute(schemaSql);

                            querySqlMasterSuccess &= executedSuccess;
                        }

                        // Recreate the indices
                        for (String indexSql : (ArrayList<String>) indexSqls.items) {
                            // Indices are recreated last, after the migrations and the temp-schema
                            // statements have run.
                            boolean createdSuccess = sqliteDatabase.Execute(indexSql);

                            querySqlMasterSuccess &= createdSuccess;
                        }

                        if (!querySqlMasterSuccess) {
                            backupHandle.Execute("ROLLBACK TRANSACTION");
                        }

                        boolean commitSuccess = false;

                        int attempt = 0;

                        // COMMIT is tried up to six times, with a 250 ms pause between tries, so
                        // at most 1.25 s is spent waiting. The sixth failure ends the loop with
                        // commitSuccess still false. An interrupt only ends the current pause and
                        // the retries go on.
                        do {
                            commitSuccess |= sqliteDatabase.Execute("COMMIT TRANSACTION");
                            if (commitSuccess) {
                                break;
                            }

                            ++attempt;

                            if (attempt > 5) {
                                break;
                            }

                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException _e) {
                            }

                        } while (true);

                        // The migration counts as successful only if the commit and every schema
                        // step succeeded.
                        commitSuccess &= querySqlMasterSuccess;

                        success &= commitSuccess;
                    }
                } finally {
                    // The handle from GetDatabaseHandle is disposed here on every exit, and a
                    // fresh one is taken below for the backup.
                    if (backupHandle != null) {
                        backupHandle.Dispose();

                    }
                }
            }

            if (success) {
                backupHandle = contentDatabase.GetDatabaseHandle();

                try {
                    // Back up the database into the file store
                    success &= backupHandle.backupTo(migrator.fileStore, contextFileName);
                    // Re-read after the backup so that handlers receive the file as it is now
                    // stored. On failure, context keeps the file found at the start, which may be
                    // null.
                    context = migrator.fileStore.getFile(contextFileName);

                } finally {
                    if (backupHandle != null) {

                        backupHandle.Dispose();
                    }
                }
            }

            if (success) {
                otLogger
                        .Instance().LogInfo(
                                "Migration of " + ((FileEntry) docInfo.source).GetName() + " complete");

                String name = ((FileEntry) docInfo.source).GetName();
                ObjectList2 handlers = null;

                // Handlers are copied out while the lock is held, taking only the live objects of
                // each WeakReferenceList. They are called after the lock is released.
                synchronized (migrator.lock) {
                    handlers = new ObjectList2(EventHandler.class);

                    WeakReferenceList sessionList = (WeakReferenceList) migrator.fileSessions.getValue(name);

                    if (sessionList != null) {
                        ObjectList2 objList = sessionList.getLiveObjects();

                        for (EventHandler handler : (ArrayList<EventHandler>) objList.items) {
                            handlers.addItem(handler);
                        }
                    }

                    sessionList = (WeakReferenceList) migrator.fileSessions
                            .getValue("allFiles");

                    if (sessionList != null) {
                        ObjectList2 objList = sessionList.getLiveObjects();

                        for (EventHandler handler : (ArrayList<EventHandler>) objList.items) {
                            handlers.addItem(handler);
                        }
                    }
                }

                for (EventHandler handler : (ArrayList<EventHandler>) handlers.items) {
                    // Each handler gets the stored context file and the book whose context was
                    // rebuilt.
                    handler.handle((FileEntry2) context, this.book);
                }

            } else {
                final otLogger logger = otLogger.Instance();
                final Object[] formatArgs = new Object[1];
                formatArgs[0] = ((FileEntry) docInfo.source).GetName();
                logger.LogError(String.format("Migration failed: %1$s", formatArgs));

                if (context != null) {
                    ((FileEntry2) context).exists();
                }
            }

            // The memory database is closed on both outcomes, after the backup has copied it.
            contentDatabase.Close();
        }

        // Remove from in-progress files set
        synchronized (migrator.lock) {
            // Reached after both the already-migrated branch and the rebuild branch, whether the
            // rebuild succeeded or failed.
            migrator.inProgressFiles.remove(((FileEntry) docInfo.source).getPath());
        }
    }
}
