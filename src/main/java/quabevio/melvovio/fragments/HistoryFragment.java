/*
 * Lists the reading history of one reader window and, when a row is tapped, reopens that location
 * in the same window and closes the surrounding panels. Between onResume and onPause an anonymous
 * listener is registered with the shared notification center. A HistoryEventsChanged notification
 * hops to the UI thread and calls resetListAdapterAsync. That method builds a fresh HistoryAdapter
 * on an AsyncTask and installs it when done. onPause unregisters the listener and cancels any
 * pending build, so neither outlives the resumed state.
 */
package quabevio.melvovio.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.HistoryAdapter;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.HistoryOnResume;
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent;
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.LibraryProduct;
import unnamed.HistoryController;
import unnamed.HistoryEvent;
import unnamed.AppNavigator;
import unnamed.ReadingLocation;

public class HistoryFragment extends OTListFragment implements AdapterView.OnItemClickListener {

	public static final int DATE = 0;
	public static final int TITLE = DATE + 1;

	/**
	 * Latest pending adapter build, kept so that a newer request or onPause can cancel it; it is
	 * null until the first build.
	 */
	private AsyncTask<Void, Void, ListAdapter> fetchAdapter = null;

	private ComparableObject listener;

	/**
	 * Set twice: newInstance reads "WindowID" (default 1), then onCreate overwrites it from
	 * "SourceWindowID" whenever arguments exist, and getInt gives 0 when that key is absent.
	 */
	private int mSourceWindowID;

    /**
     * Entry point for the background task, so getAdapter and its reloadData run off the main
     * thread.
     */
    public static ListAdapter adapterOf(HistoryFragment instance) {
        return instance.getAdapter();
    }

    /**
     * Builds a controller for the source window, wraps it in an adapter and loads its data before
     * returning, so the list gets a filled adapter. requireActivity throws if the fragment is
     * detached at that moment.
     */
    private ListAdapter getAdapter() {
        AppNavigator store = AppNavigator.getInstance();
        long sourceId = mSourceWindowID;
        HistoryController controller = new HistoryController(sourceId, store);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        HistoryAdapter adapter = new HistoryAdapter(controller, inflater);
        adapter.reloadData();
        return adapter;
    }
	
	public static HistoryFragment newInstance(Bundle args, OTFragment parent) {
		HistoryFragment frag = new HistoryFragment();

		int windowID = args.getInt("WindowID", 1);
		frag.setSourceWindowID(windowID);

		frag.setArguments(args);
		frag.setParent(parent);
		
		return frag;
	}

	private void registerForCoreHistoryNotifications() {
		// Kept in a field so unregistering can hand the same object back to the notification
		// center.
		listener = new ComparableObject() {
			@Override public void HandleNotification(ComparableObject from, String notificationID, ComparableObject notificationData) {
				final Activity activity = getActivity();
				// The notification can arrive on any thread and after detachment; a null activity
				// drops it.
				if (activity == null) return;
				activity.runOnUiThread(() -> {
                    // Checked again inside the runnable, because the activity or list may be gone
                    // between posting and running.
                    Activity currentActivity = getActivity();
                    ListView listView = getListView();
                    if (currentActivity == null || currentActivity.isFinishing() || listView == null) return;

                    if ("HistoryEventsChanged".equals(notificationID)) {
                        resetListAdapterAsync();
                    }
                });
			}
		};
		otNotificationCenter.Instance().RegisterObjectForNotification(listener, "HistoryEventsChanged");
	}

	private void setSourceWindowID(int id) {
		mSourceWindowID = id;
	}

	private void unRegisterForCoreHistoryNotifications() {
		otNotificationCenter.Instance().UnregisterObjectForNotification(listener, "HistoryEventsChanged");		
		// Cleared so the next onResume registers a fresh listener.
		listener = null;
	}

	@Override
	public RelativeLayout getOverrideToolBar() {		
		return null;
	}

	@Override
	public void onBackPressed() {
		getContainer().pop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        BaseBundle arguments = getArguments();
        if (getArguments() != null) {
            mSourceWindowID = arguments.getInt("SourceWindowID");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.history_sectioned_list, container, false);
		
		wrapper = new otFragmentViewWrapper(getActivity(), this);
		wrapper.addView(mRootView);
		wrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return wrapper;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Each row view carries its HistoryEvent as the tag; the adapter must set it or this cast
        // fails.
        HistoryEvent entry = (HistoryEvent) view.getTag();
        // The location's product id picks the library document. The same window id selects the web
        // fragment that opens it and the window it replaces, so the document opens in place.
        ReadingLocation location = entry.GetLocation();
        otLibrary library = otLibrary.getInstance();
        LibraryProduct document = library.getDocument(location.productId);
        EPubWindowManager manager = EPubWindowManager.Instance();
        var windowView = manager.getView(mSourceWindowID);
        var webFragment = windowView.getWebFragment();
        var replaceWindowId = mSourceWindowID;

        webFragment.OpenDocumentInWindow(document, replaceWindowId, location);
        var parentFragment = getParent();

        // Pops every fragment from the parent's container, then posts events that close the
        // toolbar, study bar and drawer.
        parentFragment.getContainer().popAll();

        UXEventBus.getDefault().post(new MainToolbarRepo.Companion.CloseToolbarAndStudyBar());
        UXEventBus.getDefault().post(new CloseDrawerEvent());
	}

	@Override
	public void onPause() {
		unRegisterForCoreHistoryNotifications();

        var fetch = fetchAdapter;
		if (fetch != null) {
		    // Cancelling with interruption stops a build that is still running once the screen is
		    // no longer resumed.
		    fetch.cancel(true);
        }
        
        super.onPause();
	}

	@Override
	public void onResume() {
        super.onResume();

        registerForCoreHistoryNotifications();

        Bundle args = requireArguments();
        // The value defaults to 0 and goes both into the constructor and into the message's type
        // field.
        int position = args.getInt("position", 0);
        HistoryOnResume message = new HistoryOnResume(position, mSourceWindowID);
        message.type = position;

        UXEventBus.getDefault().post(message);
	}

	@Override
	public void reset() {

	}

	public void resetListAdapterAsync() {
        ListView itemView = getListView();
        if (itemView == null) return;

        // The list shows nothing until the new adapter arrives.
        itemView.setAdapter(null);
        itemView.setDivider(null);

        // Only the newest build should install its result, so any earlier one is cancelled first.
        if (fetchAdapter != null) {
            fetchAdapter.cancel(true);
        }

        fetchAdapter = new AsyncTask<>() {

            @Override
            public ListAdapter doInBackground(Void... voids) {
                return HistoryFragment.adapterOf(HistoryFragment.this);
            }

            @Override
            public void onPostExecute(ListAdapter result) {
                // Also dropped if the activity finished while the adapter was being built.
                if (isCancelled()) return;
                Activity activity = getActivity();

                if (activity == null || activity.isFinishing()) return;

                getListView().setAdapter(result);
                getListView().setOnItemClickListener(HistoryFragment.this);
            }
        };

        fetchAdapter.execute();
    }

    /**
     * Installs a ready adapter directly on the calling thread and attaches this fragment as click
     * listener; skipped when the activity is gone or finishing.
     */
    public void updateListAdapter(ListAdapter adapter) {
        Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) return;

        ListView itemView = getListView();
        itemView.setAdapter(adapter);
        itemView.setOnItemClickListener(this);
        itemView.invalidate();
    }
}
