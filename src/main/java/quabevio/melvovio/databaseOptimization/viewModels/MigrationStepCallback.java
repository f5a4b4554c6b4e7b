package quabevio.melvovio.databaseOptimization.viewModels;

import unnamed.Callback;

/**
 * Routes migration progress to one view model updater picked by index; indexes 0 to 5 are fixed
 * and any other goes to the RC user query provider updater.
 */
final public class MigrationStepCallback implements Callback
{
    final public int index;
    final public DatabaseOptimizationViewModel model;
    public MigrationStepCallback(DatabaseOptimizationViewModel model, int index)
    {
        this.index = index;
        this.model = model;
    }

    @Override
    public void invoke(final Object object)
    {
        // The cast throws if the callback is given anything but a Double; a null passes through.
        final Double progress = (Double) object;
            switch (index)
            {
                case 0: DatabaseOptimizationViewModel$performMigrations$1.updateLibraryProgress(model, progress);
                return;
                case 1: DatabaseOptimizationViewModel$performMigrations$1.updateDailyReadingManagerProgress(model, progress);
                return;
                case 2: DatabaseOptimizationViewModel$performMigrations$1.updateAnnotationManagerProgress(model, progress);
                return;
                case 3: DatabaseOptimizationViewModel$performMigrations$1.updateHistoryManagerProgress(model, progress);
                return;
                case 4: DatabaseOptimizationViewModel$performMigrations$1.updateMessageDataManagerProgress(model, progress);
                return;
                case 5: DatabaseOptimizationViewModel$performMigrations$1.updateStoreProgress(model, progress);
                return;
                default: DatabaseOptimizationViewModel$performMigrations$1.updateRcUserQueryProviderProgress(model, progress);
            }
    }
}
