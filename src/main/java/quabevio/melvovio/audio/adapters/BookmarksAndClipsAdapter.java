/*
 * Shows audio bookmarks and clips as expandable RecyclerView rows built from annotation records.
 * For each row it loads the timed positions linked to the annotation from AnnotationManager and
 * uses the first one for the location title. Tapping the row plays that position through the
 * Callback. A long press opens a popup whose delete item removes the row and applies the
 * annotation store's delete rules to the record. The list is supplied and replaced through
 * swapList.
 */
package quabevio.melvovio.audio.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.data.AudioBookmarkData;
import quabevio.melvovio.audio.util.AudioUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AnnotationManager;
import unnamed.AudioLocation;
import unnamed.CachedTableRecord;
import unnamed.LongValue;
import unnamed.ManagedDataSet;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.TimedPosition;

public class BookmarksAndClipsAdapter extends RecyclerView.Adapter<BookmarksAndClipsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView positionLabel;
        public BaseTextView locationView;
        public BaseTextView gotoButton;
        public BaseTextView titleView;
        public BaseTextView dateView;
        public BaseTextView commentView;
        public ImageView expandIcon;
        public View expandable;
        public BaseTextView editClip;
        public View container;

        public ViewHolder(final View v) {
            super(v);
            container = v;
            positionLabel = v.findViewById(R.id.position_label);
            locationView = v.findViewById(R.id.location_view);
            titleView = v.findViewById(R.id.title);
            dateView = v.findViewById(R.id.date);
            commentView = v.findViewById(R.id.comment);
            expandIcon = v.findViewById(R.id.expand_icon);
            expandable = v.findViewById(R.id.expandable);
            editClip = v.findViewById(R.id.edit_clip);
            gotoButton = v.findViewById(R.id.go_to_bookmark);
        }
    }

    /**
     * Context for the toast shown when a bookmark has no playable position.
     */
    private final Activity mActivity;
    /**
     * Receives the audio location to play; the adapter itself does no playback.
     */
    private final Callback mCallback;
    /**
     * Must be set through swapList before the RecyclerView asks for the item count, because
     * getItemCount calls size on it directly.
     */
    private List<AudioBookmarkData> mDataset;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nux_bookmark_clip_item, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final AudioBookmarkData bookmarkItem = mDataset.get(position);
        final CachedTableRecord annotation = bookmarkItem.getAnnotation();

        // Each bind queries the annotation store afresh for the timed position ids linked to this
        // annotation and wraps each id in a TimedPosition.
        ManagedDataSet dataSyncManager = AnnotationManager.getInstance();
        ObjectList timedPositionIds = dataSyncManager.GetAssociatedObjectIds(annotation, TimedPosition.TableName(), 0);
        ObjectList2 timedPositions = new ObjectList2(TimedPosition.class);
        if (timedPositionIds != null) {
            for (LongValue idObj : (ArrayList<LongValue>)timedPositionIds.items) {
                long id = idObj.value;
                TimedPosition tp = new TimedPosition(id, AnnotationManager.getInstance());
                timedPositions.addItem(tp);
            }
        }

        // Only the first timed position is used, both for the title and for playback; with none,
        // the title stays null and a tap shows the failure toast.
        final ObjectArray timedPositionsArray = timedPositions.toTypedList();
        String title = null;
        if (timedPositionsArray.length > 0) {
            TimedPosition tp = (TimedPosition)timedPositionsArray.elements[0];
            title = AudioUtil.INSTANCE.getLocationTitle(annotation, tp);
        }
        holder.container.setOnClickListener((View v) -> playBookmark(timedPositionsArray, v));
        // The delete menu uses the position captured at bind time, which stays correct because a
        // removal rebinds every row that shifts.
        holder.container.setOnLongClickListener((View v) -> {
            showDeletionMenu(holder.container, position);
            return true;
        });

        holder.locationView.setText(title);
        // Shows the zero-based adapter position.
        holder.positionLabel.setText(String.valueOf(position));
        // The comment text comes from the annotation's "content" column, and the view is hidden
        // below unless that value is non-null and non-empty.
        holder.commentView.setText(annotation.getStringAtColumnNamed("content") == null ? null : annotation.getStringAtColumnNamed("content").value);

        // The item's visible flag sets both the expanded state and whether the less or the more
        // arrow icon is shown.
        int expandableVisibility = bookmarkItem.isVisible() ? View.VISIBLE : View.GONE;
        int endIconResource = bookmarkItem.isVisible() ? R.drawable.ic_expand_less_med_gray_24dp : R.drawable.ic_expand_more_med_gray_24dp;

        holder.expandable.setVisibility(expandableVisibility);
        holder.expandIcon.setImageResource(endIconResource);

        // A no-op listener still makes the edit button clickable, so taps there are consumed and
        // never reach the row's play listener.
        holder.editClip.setOnClickListener(BookmarksAndClipsAdapter::ignoreClick);

        if (annotation.getStringAtColumnNamed("content") != null
                && annotation.getStringAtColumnNamed("content").value != null
                && (!annotation.getStringAtColumnNamed("content").value.equals("")))
            holder.commentView.setVisibility(View.VISIBLE);
        else
            holder.commentView.setVisibility(View.GONE);


        // The title line shows the formatted modification time, while the separate date view is
        // always hidden.
        holder.titleView.setText(formatDate(annotation.getInt64AtColumnNamed("modified_date")));

        holder.dateView.setVisibility(View.GONE);
    }


    // Swallows clicks on the edit button
    public static void ignoreClick(View v) {

    }

    /**
     * modified_date is treated as seconds and multiplied by 1000 to get milliseconds for Date, so
     * 90 becomes 90000. The pattern gives the abbreviated month, day, year, "at", then 12-hour
     * time with AM or PM, in the device locale and time zone.
     */
    private String formatDate(long modifiedDate) {
        Date date = new Date(modifiedDate * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Plays the first timed position's location through the callback, or shows a toast when the
     * array is null or empty.
     */
    public void playBookmark(ObjectArray positions, View v) {
        if (positions == null || positions.length < 1) {
            Toast.makeText(mActivity, "Could not open bookmark", Toast.LENGTH_LONG).show();
            return;
        }
        TimedPosition timedPos = (TimedPosition)positions.elements[0];
        AudioLocation audioLocation = timedPos.getTimedLocation();
        mCallback.playAudio(audioLocation);
    }

    /**
     * The popup is anchored to the row and aligned to its end edge; its single delete action calls
     * removeItemAtPosition.
     */
    private void showDeletionMenu(View v, final int itemPosition) {
        PopupMenu popupMenu =  new PopupMenu(v.getContext(), v, Gravity.END);
        popupMenu.inflate(R.menu.menu_remove_bookmark);
        popupMenu.getMenu().findItem(R.id.delete).setOnMenuItemClickListener((MenuItem menuItem) -> {
            removeItemAtPosition(itemPosition);
            return true;
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public BookmarksAndClipsAdapter(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * The annotation is read before the list entry is removed, since afterwards that index refers
     * to the next item.
     */
    public void removeItemAtPosition(int position) {
        CachedTableRecord bookmarkAnnotation = mDataset.get(position).getAnnotation();
        mDataset.remove(position);
        this.notifyItemRemoved(position);


        // Rebinds every row from the removed index onward so their position labels and captured
        // long-click positions shift down by one.
        this.notifyItemRangeChanged(position, mDataset.size());
        // Hands the record to the managed data context's delete rules, so the removal reaches the
        // annotation store and not just this list.
        AnnotationManager.getInstance().GetManagedDataContext().applyDeleteRules(bookmarkAnnotation);
    }

    public void swapList(List<AudioBookmarkData> list) {
        mDataset = list;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to play a bookmark's audio location.
     */
    public interface Callback {
        void playAudio(AudioLocation loc);
    }
}
