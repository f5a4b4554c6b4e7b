/*
 * Lists the bookmarks and clips of one audio product, lets the user change the sort order, and
 * plays a chosen entry. onCreateView builds the views, creates a BookmarksAndClipsCallback with
 * this fragment as receiver, and calls load. load shows the progress bar and restarts a
 * LoaderManager loader with the product id and sort code. Results come back through
 * onLoadedBookmarks, which swaps the adapter's list and hides the progress bar. Choosing an entry
 * posts AudioBookmarkSelected on the audio bus and pops the fragment.
 */
package quabevio.melvovio.fragments.audio;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.audio.adapters.BookmarksAndClipsAdapter;
import quabevio.melvovio.audio.data.AudioBookmarkData;
import quabevio.melvovio.audio.events.AudioBookmarkSelected;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.loaders.BookmarksAndClipsCallback;
import quabevio.melvovio.audio.loaders.BookmarksReceiver;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ProductModel;
import unnamed.AudioLocation;

public class BookmarksAndClipsFragment extends OTFragment implements BookmarksReceiver, BookmarksAndClipsAdapter.Callback {
    /**
     * A fixed id, so each restartLoader call replaces the previous load instead of adding another
     * one.
     */
    private static final int LOADER_ID = 9201;

    private long mProductId;
    private RecyclerView mRecyclerView;
    private BookmarksAndClipsAdapter mAdapter;
    private View mProgressBar;
    private BookmarksAndClipsCallback mCallback;

    private View mSortButton;
    /**
     * Sort code sent as "Sort" to the loader. The menu maps date to 4 (the default), title to 2
     * and location to 5.
     */
    private int mSortOrder = 4;

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the "ProductID" argument is absent.
        mProductId = requireArguments().getLong("ProductID", -1);
    }

    /**
     * Picks the tablet or phone layout and assigns it to mRootView, which the rest of onCreateView
     * reads.
     */
    private void inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
        if(UIUtils.isTablet()) {
            mRootView = inflater.inflate(R.layout.nux_bookmarks_and_clips_fragment_tablet, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.nux_bookmarks_and_clips_fragment_phone, container, false);
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateCorrectXml(inflater, container);

        View closeButton = mRootView.findViewById(R.id.close);
        TextView title = mRootView.findViewById(R.id.title);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mSortButton = mRootView.findViewById(R.id.sort);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        closeButton.setOnClickListener(this::onCloseClick);
        // The title comes from the audio book model for mProductId, cast to ProductModel.
        title.setText(((ProductModel)AudioUtil.INSTANCE.GetAudioBook(mProductId)).GetTitle());

        // The listener makes the root clickable, so taps on empty space stop there rather than
        // reaching views beneath.
        mRootView.setOnClickListener(BookmarksAndClipsFragment::ignoreClick);

        mSortButton.setOnClickListener(this::onSortClick);

        setupRecyclerView();

        // The callback must exist before load(), which passes it to the LoaderManager.
        mCallback = new BookmarksAndClipsCallback(getContext(), this);

        load();

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    public void onCloseClick(View v) {
        onBackPressed();
    }

    public static void ignoreClick(View v) {

    }

    public void onSortClick(View v) {
        showSortMenu();
    }

    /**
     * Each recognized menu item sets its sort code and reloads. Any other id returns false and
     * leaves the order unchanged.
     */
    public boolean onSortItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.date) {
            mSortOrder = 4;
            load();
            return true;
        } else if (itemId == R.id.title) {
            mSortOrder = 2;
            load();
            return true;
        } else if (itemId == R.id.location) {
            mSortOrder = 5;
            load();
            return true;
        }
        return false;
    }

    /**
     * Shows the progress bar until onLoadedBookmarks hides it. restartLoader drops any load still
     * running under LOADER_ID and starts one with the current product and sort code.
     */
    private void load() {
        mProgressBar.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putLong("ProductID", mProductId);
        bundle.putInt("Sort", mSortOrder);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, bundle, mCallback);
    }

    public static BookmarksAndClipsFragment newInstance(Bundle bundle) {
        BookmarksAndClipsFragment fragment = new BookmarksAndClipsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupRecyclerView() {
        mAdapter = new BookmarksAndClipsAdapter(getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Starts the adapter with an empty list so the list is blank until the first load returns.
        mAdapter.swapList(new ArrayList<>());
    }

    @Override
    public void onLoadedBookmarks(List<AudioBookmarkData> audioBookmarkData) {
        mAdapter.swapList(audioBookmarkData);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Posts the selected location on the audio bus, then closes this screen.
     */
    @Override
    public void playAudio(AudioLocation data) {
        EventBusAudio.getDefault().post(new AudioBookmarkSelected(data));
        dismiss();
    }

    private void showSortMenu() {
        // The popup is anchored to the sort button and aligned to its end edge.
        PopupMenu popupMenu = new PopupMenu(getActivity(), mSortButton, Gravity.END);
        popupMenu.inflate(R.menu.audio_annotation_sort);
        popupMenu.setOnMenuItemClickListener(this::onSortItemSelected);
        popupMenu.show();
    }

    public void dismiss() {
        getContainer().pop(this);
    }
}
