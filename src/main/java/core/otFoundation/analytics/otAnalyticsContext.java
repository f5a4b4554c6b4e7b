/*
 * SQLite data context for the analytics store. Its model registers three tables: batches, events
 * and experiment entities. It reports schema version 2 and supplies the migrations needed to reach
 * that version. DataModel returns a shared value held lazily in sDataModel, while NewDataModel and
 * CreateDataModel build a new registry on every call. The migration list holds one task, at
 * version 2, which adds the local-forced column to the experiments table.
 */
package core.otFoundation.analytics;

public class otAnalyticsContext extends unnamed.SqliteDataContext {
    /**
     * Returned by GetExpectedVersion. The single migration below also reports version 2.
     */
    public static final int SCHEMA_VERSION = 2;
    public static unnamed.UnaryFunction Factory = new unnamed.MultiplexAdapter(19);
    static unnamed.LazyValue sDataModel = new unnamed.LazyValue(new unnamed.MultiplexAdapter(20));

    public otAnalyticsContext(unnamed.DatabaseStore store) {
        super(store);
    }

    public static unnamed.TableRegistry NewDataModel() {
        return CreateDataModel();
    }

    public static unnamed.SqliteDataContext NewContext(unnamed.DatabaseStore store) {
        return CreateContext(store);
    }

    public static unnamed.TableRegistry CreateDataModel() {
        unnamed.TableRegistry model = new unnamed.TableRegistry();
        // Registers each table model obtained from its class's TableModel.
        model.registerTable(otAnalyticsBatch.TableModel());
        model.registerTable(otAnalyticsEvent.TableModel());
        model.registerTable(otAnalyticsExperimentEntity.TableModel());
        return model;
    }

    public static unnamed.TableRegistry DataModel() {
        // The cast is needed because the lazy holder returns an untyped value.
        return (unnamed.TableRegistry) sDataModel.get();
    }

    public static unnamed.SqliteDataContext CreateContext(unnamed.DatabaseStore store) {
        return new otAnalyticsContext(store);
    }

    @Override
    public unnamed.TableRegistry GetDataModel() {
        return DataModel();
    }

    @Override
    public int GetExpectedVersion() {
        return SCHEMA_VERSION;
    }

    @Override
    public unnamed.IndexedSequence GetMigrations() {
        // A new list is built on each call.
        unnamed.ObjectList2 migrations = new unnamed.ObjectList2(unnamed.VersionedTask.class);
        migrations.addItem(new ExperimentLocalForcedMigration());
        return migrations;
    }

    public static class ExperimentLocalForcedMigration extends unnamed.ComparableObject implements unnamed.VersionedTask {
        @Override
        public int GetVersion() {
            return 2;
        }

        @Override
        public boolean Run(unnamed.DatabaseConnection db) {
            core.otFoundation.application.otTelemetry.LogError("Begin experiment entity local forced migration");
            // The format fills %1$s with "analytics_experiments" and %2$s with "local_forced".
            // This gives ALTER TABLE main.analytics_experiments ADD COLUMN "local_forced" TEXT.
            String createScript =
                    String.format(
                            "            ALTER TABLE main.%1$s ADD COLUMN \"%2$s\" TEXT;",
                            otAnalyticsExperimentEntity.TableName(),
                            otAnalyticsExperimentEntity.LocalForcedColName
                    );
            // The result of Execute is returned so the caller sees a failure. Start and end are
            // both logged through LogError whatever the outcome.
            boolean result = db.Execute(createScript);
            core.otFoundation.application.otTelemetry.LogError("Done experiment entity local forced migration: " + (result ? "succeeded" : "failed"));
            return result;
        }
    }
}
