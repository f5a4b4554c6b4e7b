/*
 * Shows a popup for highlighting the text currently selected in one reader window. On open it
 * reads the selection from that window's web text view, derives verse-level bounds, fills the
 * label with a generated title and creates an annotation at once, so later actions edit a record
 * that already exists. A grid, built off the UI thread, lists every stored highlighter color, then
 * a "delete" cell when another highlight already covers the range, then a trailing "new" cell.
 * Picking a color stores the range and style and sets a persist flag; without that flag, onDestroy
 * deletes the annotation made at open. Up/down buttons change the range verse by verse, and event
 * bus events rebuild the grid or replace the annotation's tags.
 */
package quabevio.melvovio.fragments.annotations;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseEditText;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.ClearTextSelectionEvent;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.events.TagChangeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.TagsFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.PlatformTaskExecutor;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.Utility;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.melvovio.bible.util.AnnotationUtils;

import core.otBook.location.otVerseLocation;
import core.otFoundation.analytics.AnalyticsParam;
import core.otReader.webTextView.otWebTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.UserTagsTable;
import unnamed.TagList;
import unnamed.Annotation;
import unnamed.OtString;
import unnamed.EditorActionListener;
import unnamed.Highlighter;
import unnamed.BackClickListener;
import unnamed.LibraryProduct;
import unnamed.AnnotationManager;
import unnamed.AnnotationLocation;
import unnamed.ReadingLocation;

public class HighlightPopupFragment extends OTFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Raw selection bounds read from the window's web text view in onCreateView; offset-based
     * annotations and lookups use these directly.
     */
    private ReadingLocation mStartLocation = null;
    private ReadingLocation mEndLocation = null;
    /**
     * Verse bounds filled lazily by generateVerseBasedLocations; the up/down handlers then step
     * the end bound in place.
     */
    private otVerseLocation mStartVerseLocation = null;
    private otVerseLocation mEndVerseLocation = null;
    private Annotation mAnnotation = null;
    /**
     * True when the annotation is word-offset based; the up/down handlers clear it, because a
     * changed verse range no longer matches the original offsets.
     */
    private boolean mIsRecordOffset;
    /**
     * Set by the label's text watcher on any change and reported in analytics.
     */
    private boolean mEditedTitle = false;

    /**
     * True only when a highlight other than mAnnotation covers the current range; it adds the
     * delete cell to the grid.
     */
    private boolean mIsLocationHighlighted;
    private BaseEditText mEdit;
    private GridView mGrid;
    private View mUpButton;
    private View mDownButton;
    /**
     * Set only when a color is picked; onDestroy deletes mAnnotation while this is still false.
     */
    private boolean mShouldPersistHighlight;
    /**
     * Key of each adapter row map; SimpleAdapter binds its value into R.id.titleLabel.
     */
    private static final String COLOR_NAME = "color-name";
    private int mWindowId;

    private LibraryProduct mDocument;

    /**
     * Executor that runs reloadList's adapter builds.
     */
    private final Executor threadPoolExecutor = PlatformTaskExecutor.get();

    /**
     * Removes the sticky copy so onResume does not replay it, then rebuilds the grid. onResume
     * also calls this directly with the sticky event.
     */
    @Subscribe
    public void onEvent(HighlighterModifiedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        reloadList();
    }

    /**
     * Reacts only to events for this popup's annotation. It first unlinks every tag known to the
     * manager, then links each id from the event, so the annotation ends up linked to the event's
     * list of tags.
     */
    @Subscribe
    public void onEvent(TagChangeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        if (event.annotationId == mAnnotation.GetObjectId()) {

            List<Long> tagIds = event.tagIds;
            TagList tags = AnnotationManager.getInstance().getAllTags();
            for (int j = 0; j < tags.items.size(); j++) {
                UserTagsTable tag = (UserTagsTable) tags.getItem(j);
                mAnnotation.removeTag(tag);
            }
            mAnnotation.getLinkedObjects();

            for (int i = 0; i < tagIds.size(); i++) {
                UserTagsTable targetTag = new UserTagsTable(tagIds.get(i), AnnotationManager.getInstance());
                if (mAnnotation.hasTag(targetTag)) {
                    mAnnotation.removeTag(targetTag);
                }
                mAnnotation.linkHighlight(targetTag);

            }
        }
    }

    /**
     * Opens TagsFragment for this annotation's id. On tablets the target is redirected to window
     * 2's split container, which overrides the target put just before.
     */
    private void changeTags() {
        Bundle options = new Bundle();
        options.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        options.putLong("AnnotationId", mAnnotation.GetObjectId());
        options.putString("fragment_source", "highlight");

        if (UIUtils.isTablet()) {
            options.putInt("WindowID", 2);
            options.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
        }
        options.putString("fragment_source", "highlightpopupfragment");

        getContainer().push(TagsFragment.class, options, this);
    }

    /**
     * Posts a selection-clear event tagged with this popup's window id.
     */
    private void clearSelection() {
        EventBus.getDefault().post(new ClearTextSelectionEvent(mWindowId));
    }

    /**
     * Clears the selection before popping, so the text never stays selected after the popup
     * leaves.
     */
    private void close() {
        clearSelection();
        getContainer().pop(this);
    }

    /**
     * Uses the label text as the title. In offset mode the raw selection bounds are passed,
     * otherwise the verse bounds. A null result backs out through onBackPressed, which clears the
     * selection and pops the popup. onCreateView calls this after the bounds and label are ready.
     */
    private void createHighlight() {
        OtString title = new OtString(mEdit.getText().toString());
        AnnotationManager dataManager = AnnotationManager.getInstance();
        if (mIsRecordOffset) {
            mAnnotation = dataManager.addWordAnnotation(mStartLocation, mEndLocation, title, null, mDocument);
        } else {
            mAnnotation = dataManager.addVerseAnnotation(mStartVerseLocation, mEndVerseLocation, title, null, mDocument);
        }

        if (mAnnotation != null) {
            mAnnotation.Save();
        } else {
            onBackPressed();
        }
    }

    /**
     * Fills only bounds that are still null, so calling this again on each click keeps any range
     * the up/down buttons already changed. When a selection bound is already an otVerseLocation,
     * the same object is used as the verse bound rather than a copy.
     */
    private void generateVerseBasedLocations() {
        if (mStartVerseLocation == null) {
            if (mStartLocation instanceof otVerseLocation) {
                mStartVerseLocation = (otVerseLocation) mStartLocation;
            } else if (mStartLocation != null) {
                mStartVerseLocation = mStartLocation.getVerseLocation();
            }
        }
        if (mEndVerseLocation == null) {
            if (mEndLocation instanceof otVerseLocation) {
                mEndVerseLocation = (otVerseLocation) mEndLocation;
            } else if (mEndLocation != null) {
                mEndVerseLocation = mEndLocation.getVerseLocation();
            }
        }
        // The up/down buttons show only when both verse bounds exist; their click handlers
        // dereference both bounds.
        if (mStartVerseLocation != null && mEndVerseLocation != null) {
            mUpButton.setVisibility(View.VISIBLE);
            mDownButton.setVisibility(View.VISIBLE);
        } else {
            mUpButton.setVisibility(View.GONE);
            mDownButton.setVisibility(View.GONE);
        }

    }

    /**
     * Fixed popup size, passed through UIUtils.convertPixelsToDp.
     */
    public static float getMeasuredHeight() {
        return UIUtils.convertPixelsToDp(400.0F);
    }

    public static float getMeasuredWidth() {
        return UIUtils.convertPixelsToDp(275.0F);
    }

    /**
     * Runs on reloadList's executor thread and returns null when there is no AnnotationManager.
     * Row order is the colors, then an optional delete cell, then the "new" cell. For example, 5
     * colors with an existing highlight give 7 rows: positions 0 to 4 are colors, 5 is delete and
     * 6 is new.
     */
    private ListAdapter getAdapter() {
        AnnotationManager dataManager = AnnotationManager.getInstance();
        if (dataManager == null) {
            return null;
        }

        final List<Highlighter> highlighters = Utility.getRealArrayList(dataManager.loadAllColors());

        final List<HashMap<String, Object>> list;

        if (mIsLocationHighlighted) {
            // Capacity covers the extra delete and new cells.
            list = new ArrayList<>(highlighters.size() + 2);
        } else {
            list = new ArrayList<>(highlighters.size() + 1);
        }

        for (Highlighter highlighter : highlighters) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(COLOR_NAME, highlighter.getStringAtColumnNamed("name").value);
            list.add(hashMap);
        }

        if (mIsLocationHighlighted) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(COLOR_NAME, requireActivity().getString(R.string.delete));
            list.add(hashMap);
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(COLOR_NAME, requireActivity().getString(R.string.new_label));
        list.add(hashMap);

        // getItem returns the Highlighter only for color positions and null for the delete and new
        // cells; onItemClick relies on this to tell the three kinds of cell apart.
        return new SimpleAdapter(getActivity(), list, R.layout.highlighter_grid_item, new String[]{COLOR_NAME}, new int[]{R.id.titleLabel}) {
            @Override
            public Object getItem(int position) {
                if (position < highlighters.size()) {
                    return highlighters.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Cells with no Highlighter report id -1.
                Highlighter item = (Highlighter) getItem(position);
                if (item != null) {
                    return (item).GetObjectId();
                }
                return -1;
            }


            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                SwatchView swatch = v.findViewById(R.id.swatch);
                Object tag = null;
                // The last position is always the new cell. When the delete cell is shown it sits
                // at position count-2, so with 7 rows that is position 5.
                if (position == getCount() - 1) {
                    swatch.setAddSymbol(true);
                } else if (position == getCount() - 2 && (mIsLocationHighlighted)) {//handle when we have a delete
                    swatch.setRemoveSymbol(true);
                } else {
                    swatch.setIntensity(((Highlighter)highlighters.get(position)).getInt64AtColumnNamed("intensity"));
                    swatch.SetOTColor(((Highlighter) highlighters.get(position)).getColor());
                    swatch.setAddSymbol(false);
                    swatch.setRemoveSymbol(false);
                    tag = highlighters.get(position);
                }
                v.setTag(tag);
                return v;
            }
        };
    }

    @Override
    public void reset() {
    }

    /**
     * On Done it logs whether the label was edited. Returning false leaves the IME action to the
     * default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AnalyticsDelegate.Companion.logEvent("highlight_creation", "exit_editing_label",
                    new AnalyticsParam[]{new AnalyticsParam("changed", mEditedTitle)});
        }
        return false;
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Opens AnnotationMoveFragment with this annotation's id under "AnnotationInTransit", using
     * the same tablet redirect as changeTags.
     */
    private void moveAnnotation() {
        Bundle options = new Bundle();
        options.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        options.putLong("AnnotationInTransit", mAnnotation.GetObjectId());

        if (UIUtils.isTablet()) {
            options.putInt("WindowID", 2);
            options.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
        }

        getContainer().push(AnnotationMoveFragment.class, options, this);
    }

    /**
     * Builds the adapter on the executor and sets it on the grid in onPostExecute on the UI
     * thread. If the build throws, the grid receives a null adapter.
     */
    private void reloadList() {
        new AsyncTask<Void, Void, ListAdapter>() {
            @Override
            public ListAdapter doInBackground(Void... voids) {
                ListAdapter adapter = null;
                try {
                    adapter = getAdapter();
                } catch (Throwable th) {

                }
                return adapter;
            }

            @Override
            public void onPostExecute(ListAdapter adapter) {
                getGrid(HighlightPopupFragment.this).setAdapter(adapter);
            }

        }.executeOnExecutor(threadPoolExecutor, new Void[1]);

    }

    /**
     * Looks up an existing highlight over the current range: offset bounds in offset mode, verse
     * bounds otherwise. A match with mAnnotation's own id does not count, so the popup's own new
     * highlight never makes the delete cell appear. In onCreateView this runs before
     * createHighlight, while mAnnotation is still null.
     */
    private void setLocationHighlighted() {
        Annotation record = null;
        if (mIsRecordOffset && mStartLocation != null) {
            record = AnnotationManager.getInstance().findHighlightAtRange(mStartLocation, mEndLocation, mDocument, false);

        } else if (mStartLocation != null) {
            record = AnnotationManager.getInstance().findHighlightAtRange(mStartVerseLocation, mEndVerseLocation, mDocument, true);
        }

        if (mAnnotation == null) {
            mIsLocationHighlighted = (record != null);
        } else {
            mIsLocationHighlighted = (record == null) ? false : (record.GetObjectId() != mAnnotation.GetObjectId());
        }
    }

    /**
     * With both verse bounds known, the title is built from them and mIsRecordOffset is passed
     * through as the last argument. Otherwise only the window-based overload is used.
     */
    private void updateEditText() {

        String labelText;

        if (mStartVerseLocation != null && mEndVerseLocation != null) {
            labelText = mIsRecordOffset ? AnnotationUtils.getAnnotationTitle(mWindowId, mStartVerseLocation, mEndVerseLocation, true) :
                    AnnotationUtils.getAnnotationTitle(mWindowId, mStartVerseLocation, mEndVerseLocation, false);
        } else {
            labelText = AnnotationUtils.getAnnotationTitle(mWindowId, true);
        }

        mEdit.setText(labelText);
    }

    /**
     * Static entry points that give code outside the instance access to private members and
     * methods.
     */
    public static void invokeBackPressed(HighlightPopupFragment outter, View v) {
        outter.onBackButtonClicked(v);
    }

    public static boolean handleEditorAction(HighlightPopupFragment outter, TextView v, int actionId, KeyEvent event) {
        return outter.onEditorAction(v, actionId, event);
    }

    public static GridView getGrid(HighlightPopupFragment outter) {
        return outter.mGrid;
    }

    public static boolean isLocationHighlighted(HighlightPopupFragment outter) {
        return outter.mIsLocationHighlighted;
    }

    public static void markTitleEdited(HighlightPopupFragment outter) {
        outter.mEditedTitle = true;
    }
    public static ListAdapter getFragmentAdapter(HighlightPopupFragment outer) {
        return outer.getAdapter();
    }

    /**
     * Sets the label to its own current text, which fires the text watcher again.
     */
    private void updateVerseLabel() {
        String labelText = mEdit.getText().toString();
        mEdit.setText(labelText);
    }

    /**
     * Verse bounds are derived first, so the up/down cases below have them.
     */
    @Override
    public void onClick(View v) {

        generateVerseBasedLocations();

        switch (v.getId()) {
            case R.id.annotation_name:
                AnalyticsDelegate.Companion.logEvent("highlight_creation", "tap_to_edit_label");
                break;
            // The title and content are saved before the move screen is pushed.
            case R.id.change_category:
                moveAnnotation();
                updateHighlightTitle();
                updateVerseLabel();
                AnalyticsDelegate.Companion.logEvent("highlight_creation", "tap_change_category");
                break;
            // As with the category case, the title and content are saved before the tags screen
            // opens.
            case R.id.change_tags:
                changeTags();
                updateHighlightTitle();
                updateVerseLabel();
                AnalyticsDelegate.Companion.logEvent("highlight_creation", "tap_tags");
                break;
            // Shrinks the range by one verse unless start and end are already equal, so the range
            // never drops below one verse. The highlight check and grid reload run even when
            // nothing changed.
            case R.id.down: {
                if (!mStartVerseLocation.IsEqual(mEndVerseLocation)) {
                    mIsRecordOffset = false;
                    mEndVerseLocation.Previous();
                    updateEditText();
                    updateVerseLabel();
                }
                setLocationHighlighted();
                reloadList();
                AnalyticsDelegate.Companion.logEvent("highlight_creation", "decrease_verse");
                break;
            }
            // Widens the range by one verse. It also switches to verse mode, because the range no
            // longer matches the selected offsets.
            case R.id.up: {
                mIsRecordOffset = false;
                mEndVerseLocation.Next();
                updateEditText();
                updateVerseLabel();
                setLocationHighlighted();
                reloadList();
                AnalyticsDelegate.Companion.logEvent("highlight_creation", "increase_verse");
                break;
            }
            default: {
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // WindowID selects both the document and the web view that the selection is read from.
        mWindowId = getArguments().getInt("WindowID");

        mIsRecordOffset = getArguments().getBoolean("isRecordOffset", false);

        mDocument = EPubWindowManager.Instance().getDocument(mWindowId);

        mShouldPersistHighlight = false;
        otWebTextView webTextView = EPubWindowManager.Instance().getView(mWindowId);
        // The selection is captured once here; later changes happen only through the up/down
        // buttons.
        mStartLocation = webTextView.GetSelectedStartPosition();
        mEndLocation = webTextView.GetSelectedEndPosition();

        mRootView = inflater.inflate(R.layout.fragment_highlight_dialog, container, false);

        mGrid = mRootView.findViewById(R.id.grid);
        Button changeCategoryBtn = mRootView.findViewById(R.id.change_category);
        Button changeTagsBtn = mRootView.findViewById(R.id.change_tags);

        // Falls back to the default popup toolbar layout when no toolbar id was set.
        mToolbarID = (mToolbarID == 0) ? R.layout.nux_toolbar_highlight_popup : mToolbarID;

        mToolbarView = inflater.inflate(mToolbarID, null);

        mEdit = mToolbarView.findViewById(R.id.annotation_name);
        mUpButton = mToolbarView.findViewById(R.id.up);
        mDownButton = mToolbarView.findViewById(R.id.down);

        View backButton = mToolbarView.findViewById(R.id.back);

        ImageView toolImage = mToolbarView.findViewById(R.id.image);

        mUpButton.setOnClickListener(this);
        mDownButton.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        // Marks the title edited on every text change.
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                markTitleEdited(HighlightPopupFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdit.setOnEditorActionListener(new EditorActionListener(this, 0));

        toolImage.setImageResource(R.drawable.ic_close_grey_24dp);
        backButton.setOnClickListener(new BackClickListener(this, 16));

        // Order matters: verse bounds, then label, then the highlight check (before the annotation
        // exists), then createHighlight, which reads the label text as its title.
        generateVerseBasedLocations();
        updateEditText();
        updateVerseLabel();

        setLocationHighlighted();
        createHighlight();

        // This creates the annotation, then allows us to modify later on
        mGrid.setOnItemClickListener(this);
        changeCategoryBtn.setOnClickListener(this);
        changeTagsBtn.setOnClickListener(this);

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        // The grid is loaded after setLocationHighlighted, so the delete cell reflects the current
        // range.
        reloadList();

        AnalyticsDelegate.Companion.logEvent("highlight_creation", "open",
                new AnalyticsParam[]{new AnalyticsParam("is_verse_based", !mIsRecordOffset)});

        return wrapper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // The popup closed without a color pick, so the annotation created at open is discarded.
        if (!mShouldPersistHighlight) {

            AnalyticsDelegate.Companion.logEvent("highlight_creation", "cancel");

            if (mAnnotation != null) {
                AnnotationManager.getInstance().deleteAnnotation(mAnnotation);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here too means leaving by any route clears the selection.
        clearSelection();
    }

    /**
     * Three cases: a color cell persists the highlight with that style; with no Highlighter, the
     * delete cell removes the existing highlight when mIsLocationHighlighted is true; otherwise
     * the "new" cell opens the highlighter editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Highlighter highlighter = (Highlighter) parent.getItemAtPosition(position);
        if (highlighter != null) {
            //Persist changes to the annotation
            mShouldPersistHighlight = true;
            updateHighlightTitle();

            AnnotationLocation record = mAnnotation.getPrimaryLocation();
            // In verse mode the current verse bounds are written into the primary location's
            // columns, or added as a new range when no primary location exists. Offset-mode
            // annotations keep the locations set at creation.
            if (!mIsRecordOffset) {
                if (record != null) {
                    record.putInt64AtColumnNamed("book_begin", mStartVerseLocation.book);
                    record.putInt64AtColumnNamed("chapter_begin", mStartVerseLocation.chapter);
                    record.putInt64AtColumnNamed("verse_begin", mStartVerseLocation.verse);

                    record.putInt64AtColumnNamed("book_end", mEndVerseLocation.book);
                    record.putInt64AtColumnNamed("chapter_end", mEndVerseLocation.chapter);
                    record.putInt64AtColumnNamed("verse_end", mEndVerseLocation.verse);
                    record.Save();
                } else {
                    mAnnotation.addLocationRange(mStartVerseLocation, mEndVerseLocation, true);
                }
            }

            mAnnotation.setStyle(highlighter);
            mAnnotation.Save();

            // Tags count as set when any linked objects exist, and a category counts as set when
            // the color column is positive.
            AnalyticsDelegate.Companion.logEvent("highlight_creation", "create_highlight",
                    new AnalyticsParam[]{
                            new AnalyticsParam("set_tags", mAnnotation.getLinkedObjects().items.size() > 0),
                            new AnalyticsParam("set_category", mAnnotation.getInt64AtColumnNamed(Annotation.colorColumn()) > 0),
                            new AnalyticsParam("edited_title", mEditedTitle),
                            new AnalyticsParam("used_more_highlighters", false)});

            close();
        } else if (mIsLocationHighlighted) {

            // Deletes the other highlight found over the range. mAnnotation itself is still
            // deleted in onDestroy, because the persist flag stays false on this path.
            Annotation annotation = mIsRecordOffset ? AnnotationManager.getInstance().findHighlightAtRange(mStartLocation, mEndLocation, mDocument, false) :
                    AnnotationManager.getInstance().findHighlightAtRange(mStartVerseLocation, mEndVerseLocation, mDocument, true);
            AnnotationManager.getInstance().deleteAnnotation(annotation);
            close();
        } else {

            Bundle options = new Bundle();
            options.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            // An id of -1 is passed to the editor fragment.
            options.putLong("highlighterID", -1);

            getContainer().push(HighlighterEditFragment.class, options, HighlightPopupFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Replays a highlighter change posted while this fragment was not resumed; onEvent removes the
     * sticky copy.
     */
    @Override
    public void onResume() {
        super.onResume();

        HighlighterModifiedEvent event = EventBus.getDefault().getStickyEvent(HighlighterModifiedEvent.class);

        if (event != null) {
            onEvent(event);
        }
    }

    /**
     * Saves the label as the title. When the primary location has a product id greater than 0, the
     * content is also set from the cached text selection and saved.
     */
    private void updateHighlightTitle() {

        String title = mEdit.getText().toString();
        if (title != null) {
            mAnnotation.setTitle(new OtString(title));
            mAnnotation.Save();
        }

        AnnotationLocation pdf = mAnnotation.getPrimaryLocation();
        if (pdf != null && pdf.GetProductId() > 0) {
            OtString titleVal = new OtString(TextSelectionCache.getInstance().getText());
            mAnnotation.setContentValue(titleVal);
            mAnnotation.Save();
        }

    }
}
