/*
 * Bridges a LoaderManager load of reading-plan reminders to the event bus. The loader is built
 * from the context and bundle given at construction. Its result is posted as a RemindersDataEvent
 * tagged with an ID drawn once per callback instance.
 */
package quabevio.melvovio.fragments.nrp.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.data.RemindersDataEvent;
import quabevio.melvovio.fragments.nrp.loaders.RemindersDataLoader;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ReadingPlanReminder;

public class RemindersDataCallback implements LoaderManager.LoaderCallbacks<List<ReadingPlanReminder>> {

    private final Context context;
    private final Bundle bundle;
    private final int ThreadID;

    @NotNull
    @Override
    public Loader<List<ReadingPlanReminder>> onCreateLoader(int id, Bundle args) {
        // The id and args passed in are ignored; the loader always receives the bundle captured by
        // the constructor.
        return new RemindersDataLoader(context, bundle);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<ReadingPlanReminder>> loader, List<ReadingPlanReminder> data) {
        // Tags the event with this instance's ID so a subscriber can compare it with getThreadID()
        // and pick out its own result.
        EventBusRP.getDefault().post(new RemindersDataEvent(ThreadID, data));
    }

    @Override
    public void onLoaderReset(@NotNull Loader<List<ReadingPlanReminder>> loader) {}

    public RemindersDataCallback(Context context, Bundle bundle){
        this.ThreadID = NrpUtil.INSTANCE.generateID();
        this.context = context;
        this.bundle = bundle;
    }

    public int getThreadID() {
        return ThreadID;
    }


}
