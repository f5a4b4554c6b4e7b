/*
 * Shows the download manager's queued documents as a sectioned list, with one section per queued
 * BookProduct and one row for each of its files whose state is non-zero. onCreateView and onResume
 * copy the queue from DownloadManager2 into definitions, and refreshDefinitions reloads it on
 * demand. Download notifications registered in onCreate arrive in HandleNotification, which posts
 * a TaskDispatcher for this fragment to the UI thread. getSectionCount, getRowCount, getItem and
 * getView all read the same definitions snapshot, so counts and rows agree until the next reload.
 * An empty queue shows one section holding one "no active downloads" row.
 */
package quabevio.melvovio.store.web;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.sectionedLists.SectionedListAdapter;
import quabevio.melvovio.sectionedLists.SectionedListFragment;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;

import java.util.List;

import unnamed.BookProduct;
import unnamed.ComparableObject;
import unnamed.DocumentDownloadManager;
import unnamed.DocumentDownloadItem;
import unnamed.DownloadManager2;
import unnamed.ObjectList;
import unnamed.TaskDispatcher;

public class nxtStoreWebDownload extends SectionedListFragment implements SectionedListAdapter, OTBridgeableObject {
    /**
     * Created and registered in onCreate, then unregistered and set to null in onDestroy, so
     * getCoreBridge returns null after destruction.
     */
    private OTBridgeObject mBridge;
    private DocumentDownloadManager mDownloadMgr;
    private int mSourceWindowID;
    long mUID;
    private int mWindowId;
    /**
     * Copy of the manager's queue, null until onCreateView. The adapter methods dereference it, so
     * they must not run before the view is created.
     */
    List<BookProduct> definitions = null;

    public static void refreshDefinitions(nxtStoreWebDownload fragment) {
        fragment.reloadDefinitions();
    }

    private void reloadDefinitions() {
        // Copying into a new list means later queue changes only show after the next reload.
        this.definitions = Lists.newArrayList(this.mDownloadMgr.getQueuedDocuments().items);
        this.mAdapter.notifyDataSetChanged();
        // getListView can throw when no view exists. Catching Throwable lets a reload outside the
        // view's lifetime still refresh the data and the adapter.
        try {
            getListView().invalidateViews();
        } catch (Throwable th) {
            // ignore a list view that is not available
        }
    }

    public static nxtStoreWebDownload newInstance(int windowID) {
        nxtStoreWebDownload fragment = new nxtStoreWebDownload();
        Bundle args = new Bundle();
        args.putInt("WindowID", windowID);
        // The window id goes both into the arguments and straight into the field. onCreate then
        // overwrites the field from the "SourceWindowID" argument, which newInstance never puts,
        // so Bundle.getInt gives 0.
        fragment.setSourceWindowID(windowID);
        fragment.setArguments(args);
        return fragment;
    }

    private void setSourceWindowID(int i_windowID) {
        this.mSourceWindowID = i_windowID;
    }

    @Override
    public void HandleNotification(ComparableObject iFrom, String iNotificationName, ComparableObject iNotificationData) {
        // Notifications can arrive after the fragment is detached, when getActivity is null, and
        // those are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new TaskDispatcher(this, 24));
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return this.mBridge;
    }

    @Override
    public Object getItem(int iSection, int iItem) {
        BookProduct section = null;
        if (this.definitions.size() > iSection) {
            section = this.definitions.get(iSection);
        }
        if (section != null) {
            long idx = 0;
            ObjectList files = section.files;
            if (files != null && files.items.size() > 0) {
                int cnt = section.files.items.size();
                for (int i = 0; i < cnt; i++) {
                    DocumentDownloadItem item = ComparableObject.asType(section.files.getItem(i), DocumentDownloadItem.class);
                    if (item.getState() != 0) {
                        if (idx == iItem) {
                            return item;
                        }
                        idx++;
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public int getItemViewType(int iSection, int iItem) {
        return 0;
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public int getRowCount(int iSection) {
        BookProduct section = null;
        if (this.definitions.size() > iSection) {
            section = this.definitions.get(iSection);
        }
        if (section != null) {
            ObjectList files = section.files;
            if (files != null) {
                int count = 0;
                int cnt = files.items.size();
                for (int i = 0; i < cnt; i++) {
                    DocumentDownloadItem item = ComparableObject.asType(files.getItem(i), DocumentDownloadItem.class);
                    if (item.getState() != 0) {
                        count++;
                    }
                }
                return count;
            }
            return 1;
        }
        return 1;
    }

    @Override
    public int getSectionCount() {
        // Keeps one section when the queue is empty so the placeholder row can show.
        int sections = this.definitions.size();
        if (sections == 0) {
            return 1;
        }
        return sections;
    }

    @Override
    public String getSectionTitle(int iSection) {
        // Falls back to the generic downloads title when the section is missing or its title value
        // is null.
        String title = getString(R.string.store_downloads);
        BookProduct section = null;
        if (this.definitions.size() > iSection) {
            section = this.definitions.get(iSection);
        }
        if (section != null) {
            title = section.title.value;
        }
        return title == null ? getString(R.string.store_downloads) : title;
    }

    @Override
    public View getView(int iSection, int iItem, View iContainer, ViewGroup iParent) {
        // Recycled rows are reused. The icon is hidden before binding so a recycled row never
        // keeps a previous icon.
        if (iContainer == null) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            iContainer = (RelativeLayout) inflater.inflate(R.layout.icon_two_label_list_item, iParent, false);
        }
        TextView tv = (TextView) iContainer.findViewById(R.id.firstLine);
        TextView tv2 = (TextView) iContainer.findViewById(R.id.secondLine);
        ImageView iv = (ImageView) iContainer.findViewById(R.id.icon);
        iv.setVisibility(View.GONE);
        Object item = getItem(iSection, iItem);
        if (item == null) {
            tv.setText(getString(R.string.there_are_no_active_downloads));
            tv2.setVisibility(View.GONE);
            return iContainer;
        }
        DocumentDownloadItem dlItem = (DocumentDownloadItem) item;
        int state = dlItem.getState();
        // State 3 shows the dot drawable and state 2 the down arrow, while every other non-zero
        // state shows no icon.
        if (state == 3) {
            iv.setImageDrawable(requireContext().getDrawable(R.drawable.dot));
            iv.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            iv.setImageDrawable(requireContext().getDrawable(R.drawable.arrow_down));
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        tv.setText(dlItem.getContentPath().value);
        tv2.setText(dlItem.getStatusText().value);
        return iContainer;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onAttach(Activity iActivity) {
        super.onAttach(iActivity);
        // The adapter is set on attach and cleared again in both onDetach and onDestroy.
        setSectionedListAdapter(this);
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (getArguments() != null) {
            this.mWindowId = args.getInt("WindowID");
            this.mSourceWindowID = args.getInt("SourceWindowID");
        }
        this.mBridge = new OTBridgeObject(this);
        // These five names must match the list unregistered in onDestroy.
        this.mBridge.RegisterForNotification("FileDownloadStarted");
        this.mBridge.RegisterForNotification("FileDownloadProgress");
        this.mBridge.RegisterForNotification("FileDownloadComplete");
        this.mBridge.RegisterForNotification("FileDownloadFailed");
        this.mBridge.RegisterForNotification("ProductDownloadFinished");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout temp = (RelativeLayout) inflater.inflate(R.layout.sectioned_list, container, false);
        TypedValue typedValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(R.attr.otPopupContentBackground, typedValue, true);
        temp.setBackgroundColor(typedValue.data);
        // The manager is obtained here, so reloadDefinitions and onResume rely on onCreateView
        // having run first.
        this.mDownloadMgr = DownloadManager2.getInstance();
        this.definitions = Lists.newArrayList(this.mDownloadMgr.getQueuedDocuments().items);
        this.wrapper = new otFragmentViewWrapper(getActivity(), this);
        this.wrapper.addView(temp);
        return this.wrapper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setSectionedListAdapter(null);
        this.mBridge.UnregisterForNotification("FileDownloadStarted");
        this.mBridge.UnregisterForNotification("FileDownloadProgress");
        this.mBridge.UnregisterForNotification("FileDownloadComplete");
        this.mBridge.UnregisterForNotification("FileDownloadFailed");
        this.mBridge.UnregisterForNotification("ProductDownloadFinished");
        this.mBridge = null;
    }

    @Override
    public void onDetach() {
        setSectionedListAdapter(null);
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, int id, long identity) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot is refreshed each time the fragment resumes, so downloads queued while it
        // was hidden appear.
        this.definitions = Lists.newArrayList(this.mDownloadMgr.getQueuedDocuments().items);
        getListView().setFastScrollEnabled(true);
        this.mAdapter.notifyDataSetChanged();
        getListView().invalidateViews();
    }

    @Override
    public void reset() {
    }
}
