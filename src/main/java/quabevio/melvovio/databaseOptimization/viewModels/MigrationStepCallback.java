/*
 * Forwards a progress value to one DatabaseOptimizationViewModel update method, chosen by an index
 * fixed at construction, so one class serves every migration step. Indexes 0 to 5 select library,
 * daily reading, annotation, history, message data and store; any other index, negatives included,
 * goes to the RC user query provider.
 */
package quabevio.melvovio.databaseOptimization.viewModels;

import unnamed.Callback;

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
        // The value must be a Double or null; any other type throws ClassCastException before
        // anything is forwarded.
        final Double progress = (Double) object;
            switch (index)
            {
                case 0: model.updateLibraryProgress(progress);
                return;
                case 1: model.updateDailyReadingManagerProgress(progress);
                return;
                case 2: model.updateAnnotationManagerProgress(progress);
                return;
                case 3: model.updateHistoryManagerProgress(progress);
                return;
                case 4: model.updateMessageDataManagerProgress(progress);
                return;
                case 5: model.updateStoreProgress(progress);
                return;
                default: model.updateRcUserQueryProviderProgress(progress);
            }
    }
}
