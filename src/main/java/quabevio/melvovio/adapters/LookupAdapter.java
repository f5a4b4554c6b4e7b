/*
 * Lists related-content entities by title and subtitle in a RecyclerView. A null entry in the data
 * list is a row not yet fetched, and binding it starts an EntityTask on the thread pool with the
 * holder, the current query and the position. Loaded rows are bound directly, and setItem lets an
 * entry be filled in later. Clicking a row posts an EntityClickedEvent with the entity on the UX
 * event bus.
 */
package quabevio.melvovio.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.tasks.EntityTask;

import core.otRelatedContent.entity.RCEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LookupAdapter extends RecyclerView.Adapter<LookupAdapter.EntityHolder> {

    /**
     * May hold nulls for rows not yet fetched; setData stores the given list itself, not a copy.
     */
    private List<RCEntity> mDataset;
    /**
     * Passed to each EntityTask, so set it with setQuery before rows that need fetching are bound.
     */
    private String mQuery = "";

    public LookupAdapter(List<RCEntity> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @NotNull
    @Override
    public EntityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lookup_list_item, parent, false);
        EntityHolder vh = new EntityHolder(v);

        return vh;
    }

    public void bindViewData(EntityHolder holder, int position) {
        RCEntity item = mDataset.get(position);

        // A still-null entry leaves the holder's previous text in place.
        if (item == null) {
            return;
        }

        String firstLine = item.GetTitle();
        String secondLine = item.GetSubtitle();
        holder.text1.setText(firstLine);
        holder.text2.setText(secondLine);

        // The listener captures the entity bound now, and each bind sets a new one on the recycled
        // holder.
        holder.view.setOnClickListener(v -> onEntityClick(item, v));
    }

    @Override
    public void onBindViewHolder(@NotNull EntityHolder holder, int position) {
        RCEntity item = mDataset.get(position);
        if(item == null) {
            // Each missing row is fetched off the main thread, and several fetches can run at
            // once.
            new EntityTask(holder, mQuery, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            bindViewData(holder, position);
        }
    }

    /**
     * The view argument is not used; the event carries only the entity.
     */
    public static void onEntityClick(RCEntity aEntity, View aView) {
        EntityClickedEvent event = new EntityClickedEvent(aEntity);
        UXEventBus.getDefault().post(event);
    }

    public static class EntityClickedEvent {
        private final RCEntity entity;

        public EntityClickedEvent(RCEntity aEntity) {
            entity = aEntity;
        }

        public RCEntity getEntity() {
            return entity;
        }
    }

    public static class EntityHolder extends RecyclerView.ViewHolder {
        View view;

        TextView text1;
        TextView text2;

        public EntityHolder(View v) {
            super(v);
            view = v;
            text1 = (TextView) v.findViewById(R.id.first_line);
            text2 = (TextView) v.findViewById(R.id.second_line);
        }
    }

    public void setData(List<RCEntity> aResults) {
        mDataset = aResults;
    }

    public void setItem(int aPosition, RCEntity aEntity) {
        // Does not notify the adapter, so the row shows the new entity only once it is bound
        // again.
        mDataset.set(aPosition, aEntity);
    }

    public void setQuery(String aQuery) {
        mQuery = aQuery;
    }
}
