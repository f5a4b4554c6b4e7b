/*
 * Runs a template search through LoaderManager and posts the result on the event bus as a
 * TemplatesForSearchDataEvent. The event carries this callback's ID, the loaded data and the query
 * string. The query is fixed at construction, so a different search needs a new callback and with
 * it a new ID.
 */
package quabevio.melvovio.fragments.nrp.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;
import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.data.TemplatesForSearchDataEvent;
import quabevio.melvovio.fragments.nrp.loaders.TemplatesForSearchDataLoader;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;

import org.jetbrains.annotations.NotNull;

public class TemplatesForSearchDataCallback implements LoaderManager.LoaderCallbacks<TemplatesForSearchData> {
    private final Context context;
    private final String searchQuery;
    private final int ThreadID;

    @NotNull
    @Override
    public Loader<TemplatesForSearchData> onCreateLoader(int id, Bundle args) {
        // Loader id and args are ignored; the search text comes from the constructor.
        return new TemplatesForSearchDataLoader(context, searchQuery);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<TemplatesForSearchData> loader, TemplatesForSearchData data) {
        // Sending the query back with the data lets a subscriber see which search a result
        // answers, alongside the ID match.
        EventBusRP.getDefault().post(new TemplatesForSearchDataEvent(ThreadID, data, searchQuery));
    }

    @Override
    public void onLoaderReset(@NotNull Loader<TemplatesForSearchData> loader) {}

    public TemplatesForSearchDataCallback(Context context, String searchQuery){
        // The ID is drawn once and never changes, so getThreadID() returns the same value that
        // every event from this instance carries.
        this.ThreadID = NrpUtil.INSTANCE.generateID();
        this.context = context;
        this.searchQuery = searchQuery;
    }

    public int getThreadID() {
        return ThreadID;
    }

}
