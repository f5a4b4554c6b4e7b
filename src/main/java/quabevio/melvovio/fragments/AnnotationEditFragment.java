/*
 * Shows and edits one annotation, which is a highlight or a bookmark. In onCreateView it either
 * builds a new annotation from the current selection in a reader window or loads a saved one by
 * id, then builds the content view and a toolbar with title, back and options controls. Child
 * screens (tags, highlighter, move, title dialog and a filtered annotation list) are pushed onto
 * the same container and report changes back through EventBus. Those events, and sticky copies
 * replayed in onResume, refresh the widgets through updateFields and updateTags. Back saves the
 * title, then close posts a sticky modified event and pops the fragment; onDestroy saves once more
 * and unregisters.
 */
package quabevio.melvovio.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.AnnotationDeleted;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.events.NavigateToVerseEvent;
import quabevio.melvovio.events.TagChangeEvent;
import quabevio.melvovio.fragments.annotations.AnnotationMoveFragment;
import quabevio.melvovio.fragments.annotations.AnnotationsFragment;
import quabevio.melvovio.fragments.annotations.HighlighterFragment;
import quabevio.melvovio.fragments.annotations.NoteTitleFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.FlowLayout;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;

import core.otBook.location.otVerseLocation;
import core.otFoundation.analytics.AnalyticsParam;
import core.otReader.webTextView.otWebTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.Annotation;
import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.LibraryProduct;
import unnamed.Highlighter;
import unnamed.ReadingLocation;
import unnamed.UserTagsTable;
import unnamed.TagList;

/**
 * Registration with the default EventBus spans onCreate to onDestroy, so both onEvent handlers can
 * run whenever this fragment exists, not only while it is visible.
 */
public class AnnotationEditFragment  extends OTFragment {
    private final AnnotationManager contextManager = AnnotationManager.getInstance();


    /**
     * The three option ids are consecutive: delete is 290, move 291 and go-to 292, and
     * onOptionsItemSelected dispatches on exactly these values.
     */
    public final static int MENU_DELETE = 290;
    public final static int MENU_MOVE = MENU_DELETE +1;
    public final static int MENU_GO_TO = MENU_DELETE +2;

    private TextView mVerseLabel;
    private FlowLayout mTagLayout;

    private TextView mCategoryLabel;
    private TextView mHighlighterLabel;
    private FrameLayout mSwatchContainer;
    private BaseTextView mTitleView;

    /**
     * Set in onCreateView and cleared only by delete(), after which save() and the analytics in
     * close() skip their work.
     */
    private Annotation mAnnotation;
    /**
     * Holds -1 only until onCreateView creates an annotation, when it takes the new object's id;
     * events and the options menu compare against this value.
     */
    private long mAnnotationId;
    private String mTitle = "";
    private long mTypeId;
    /**
     * Refilled from the annotation's linked tags in onCreateView and replaced by the tag list
     * carried in a matching TagChangeEvent.
     */
    private List<Long> mAppliedTagIds;
    private TextView contentLabel;
    private TextView mCreated;
    private TextView mUpdated;
    private SwatchView mSwatch ;

    // Flags reported with the bookmark creation analytics event
    private boolean mDirtyTitle = false;
    /**
     * Set by every TagChangeEvent, including events for a different annotation id.
     */
    private boolean mDirtyFlags = false;
    /**
     * Becomes true once the stored category name differs from the label on screen during
     * updateFields.
     */
    private boolean mDirtyCategory = false ;
    /**
     * True only for a bookmark created in this fragment, which is what lets close() send the
     * creation analytics event.
     */
    private boolean mCreatedAnnotation = false;


    public AnnotationEditFragment() {
        super();
    }

    /**
     * Returns the value 400 after UIUtils.convertPixelsToDp; the width below does the same with
     * 275.
     */
    public static float getMeasuredHeight() {
        return UIUtils.convertPixelsToDp(400);
    }

    public static float getMeasuredWidth() {
        return UIUtils.convertPixelsToDp(275);
    }

    /**
     * Handles both live posts and the sticky copy that onResume passes in; events for other
     * annotations are ignored.
     */
    @Subscribe
    public void onEvent(AnnotationModifiedEvent event) {
        if (event.getId() == mAnnotationId) {
            updateFields();
        }
    }

    @Subscribe
    public void onEvent(TagChangeEvent event) {
        // The sticky copy is removed first so that onResume does not apply the same tag change a
        // second time.
        mDirtyFlags = true;
        EventBus.getDefault().removeStickyEvent(event);
        if(event.annotationId == mAnnotationId ) {
            mAppliedTagIds = event.tagIds;

            // Remove every known tag from the annotation, then apply the selected ones
            TagList annotationTags = AnnotationManager.getInstance().getAllTags();
            for (int i = 0; i < annotationTags.items.size(); ++i) {
                mAnnotation.removeTag((UserTagsTable) annotationTags.getItem(i));
            }
            // The returned list is not used here; updateTags reads the links again when it
            // redraws.
            mAnnotation.getLinkedObjects();

            for(int i = 0; i< mAppliedTagIds.size(); ++i) {
                long tagId =  mAppliedTagIds.get(i);
                UserTagsTable tag = new UserTagsTable(tagId,AnnotationManager.getInstance());
                // Any existing link to the tag is dropped before linking it again, so the
                // annotation ends up with one link per selected id.
                if (mAnnotation.hasTag(tag)) {
                    mAnnotation.removeTag(tag);
                }
                mAnnotation.linkHighlight(tag);
            }
        }
        // Runs even when the event belongs to another annotation, so the tag views are always
        // rebuilt from the current links.
        updateTags();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Logged for every editor opened, whether it creates a new annotation or edits a saved
        // one.
        AnalyticsDelegate.Companion.logEvent("saved_passage_creation", "open");

        mRootView = inflater.inflate(R.layout.annotation_edit, container, false);
        mVerseLabel = (TextView) mRootView.findViewById(R.id.verse_ref_label);
        mCategoryLabel = (TextView) mRootView.findViewById(R.id.categoryLabel);
        View categoryView = mRootView.findViewById(R.id.category);
        mTagLayout = (FlowLayout) mRootView.findViewById(R.id.tag_layout);
        mSwatchContainer = (FrameLayout) mRootView.findViewById(R.id.swatch_container);
        mSwatch = (SwatchView) mRootView.findViewById(R.id.swatchButton);
        contentLabel = (TextView) mRootView.findViewById(R.id.contentLabel);
        Button addButton = (Button) mRootView.findViewById(R.id.btn_add_tag);
        mCreated = (TextView) mRootView.findViewById(R.id.created_text_view);
        mUpdated = (TextView) mRootView.findViewById(R.id.updated_text_view);
        mHighlighterLabel = (TextView) mRootView.findViewById(R.id.highlighterLabel);

        Bundle arguments = requireArguments();
        String type = arguments.getString("AnnotationType");

        // The window id is read as an int and widened to long for the EPubWindowManager lookups
        // further down.
        long windowID = arguments.getInt("WindowID");
        // -1 means a new annotation is created from the current selection,
        // otherwise the id of an existing annotation was passed in.
        mAnnotationId = arguments.getLong("AnnotationId", -1L);

        if (mAnnotationId == -1L) {

            otWebTextView view = EPubWindowManager.Instance().getView(windowID);
            boolean recordOffsetFromRange = arguments.getBoolean("isRecordOffset");

            ReadingLocation start = view.GetSelectedStartPosition();
            ReadingLocation end = view.GetSelectedEndPosition();


            // With no selection there is nothing to anchor a new annotation, so the user sees an
            // error, the fragment pops itself and the bare root view is returned.
            if(start == null || end == null){
                Toast.makeText(getContext(),R.string.error_an_unknown_err_occurred,Toast.LENGTH_SHORT).show();
                getContainer().pop(this);
                return mRootView;
            }

            LibraryProduct document = EPubWindowManager.Instance().getDocument(windowID);

            // A verse annotation is possible only when both ends resolve to a verse location.
            boolean isVerseRef = start.getVerseLocation() != null
                    && end.getVerseLocation() != null;

            if (type.equals("Highlight")) {

                // New highlights start with the color item stored under key 0 in the list from
                // loadAllColors.
                Highlighter highlighter = (Highlighter) contextManager.loadAllColors().getItem(0L);

                // Verse ranges produce a verse annotation titled with the start verse's display
                // string; a word-offset range, or a caller that asks for offsets through
                // isRecordOffset, produces a word annotation with an empty title.
                if (isVerseRef && !recordOffsetFromRange) {

                    otVerseLocation startCopy = start.getVerseLocation();
                    mAnnotation = contextManager.addVerseAnnotation(
                            start.getVerseLocation(),
                            end.getVerseLocation(),
                            new OtString(startCopy.toDisplayString(false)),
                            highlighter,
                            document);



                } else {
                    mAnnotation = contextManager.addWordAnnotation(
                            start,
                            end,
                            new OtString( "" ),
                            highlighter,
                            document);
                }
            } else if (type.equals("Bookmark")) {
                // Marks this as a newly created bookmark so that close() reports its creation.
                mCreatedAnnotation = true;

                // The title is the converted start location's verse reference for verse ranges,
                // and otherwise the cached selection text.
                if (isVerseRef && !recordOffsetFromRange) {
                    OtString reference = ReadingLocation.convertLocation(start).getVerseLocation().toDisplayString(false);
                    mAnnotation = contextManager.addBookmark(
                            start,
                            end,
                            reference,
                            contextManager.getDefaultCategory(),
                            document);
                } else {
                    mAnnotation = contextManager.addBookmark(
                            start,
                            end,
                            new OtString(TextSelectionCache.getInstance().getText()),
                            contextManager.getDefaultCategory(),
                            document);
                }
                //STORED ONLY FOR BOOKMARKS
                OtString selectedText = new OtString(TextSelectionCache.getInstance().getText());
                System.out.println("****** SELECTED TEXT IS ***** : " + selectedText);
                mAnnotation.setContentValue(selectedText);
                mAnnotation.Save();
            }

            // From here on the new annotation is handled like an existing one, by id;
            // onPrepareOptionsMenu and the event handlers rely on this.
            mAnnotationId = (mAnnotation.GetObjectId());
            mTitle = String.valueOf(mAnnotation.getTitle());
        } else {

            mAnnotation = contextManager.loadAnnotation(mAnnotationId);
            // An unreadable title leaves mTitle as the empty string it was set to in the field
            // declaration.
            try {
                mTitle = mAnnotation.getTitle().value;
            }
            catch (Throwable e){
                // the title stays empty if it cannot be read
            }

        }
        // The stored type drives the rest of this method: type 16 shows the color swatch, and type
        // 256 gets extra analytics logging.
        mTypeId = mAnnotation.getAnnotationType();

        // Opens the tag picker for this annotation, which answers later with a TagChangeEvent.
        addButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            // On tablets the picker goes to the split-window container with window id 2, replacing
            // the target container set just above.
            if (UIUtils.isTablet()) {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
                args.putInt("WindowID", 2);
            }
            args.putLong("AnnotationId", mAnnotationId);
            args.putString("fragment_source", "annotation_editor");
            getContainer().push(TagsFragment.class, args, this);
        });

        // The swatch is made visible only for this type, and a tap pushes the highlighter picker
        // in setting mode for this annotation.
        if (mTypeId == 16L) {
            mSwatch.setVisibility(View.VISIBLE);
            Highlighter highlighter = mAnnotation.getStyle();

            if (highlighter != null) {
                mSwatch.SetOTColor(highlighter.getColor());

            }
            mSwatch.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                args.putLong("AnnotationId", mAnnotation.GetObjectId());
                args.putBoolean("isSettingHighlighter", true);
                if (UIUtils.isTablet()) {
                    args.putInt("WindowID", 2);
                }
                getContainer().push(HighlighterFragment.class, args, this);
            });
        }

        // Starts from the tags already linked in storage; a later TagChangeEvent replaces this
        // list wholesale.
        mAppliedTagIds = Lists.newArrayList();

        TagList tagList = mAnnotation.getLinkedObjects();
        for (Object item : tagList.items) {
            UserTagsTable tag = (UserTagsTable) item;
            mAppliedTagIds.add(tag.GetObjectId());
        }

        categoryView.setOnClickListener(v -> moveAnnotation());

        // A toolbar layout chosen earlier is kept; without one the generic layout is inflated.
        int toolBarResId = mToolbarID;
        if (toolBarResId == 0) {
            toolBarResId = R.layout.nux_toolbar_generic1;
        }
        mToolbarID = toolBarResId;
        mToolbarView = inflater.inflate(mToolbarID, null);

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackPressed());

        mTitleView = mToolbarView.findViewById(R.id.note_title);
        // The title is edited in a separate dialog activity; the new title reaches this view
        // through updateFields when a matching AnnotationModifiedEvent is handled.
        mTitleView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putLong("AnnotationID", mAnnotation.GetObjectId());
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            DialogActivity.launch(getActivity(), NoteTitleFragment.class, args);

            if(mTypeId == 256) {
                AnalyticsDelegate.Companion.logEvent("saved_passage_creation", "tap_to_edit_title");
            }
        });
        mTitleView.setText(mTitle);
        // Inside an activity the title gets a fixed 16sp size and an explicit font family and
        // style.
        if (inActivity()) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        // The popup menu is built fresh on each tap, with change-category and delete items routed
        // to the same helpers as the options menu.
        mToolbarOptions.setOnClickListener(v -> {

            PopupMenu popupMenu = new PopupMenu(requireActivity(), v, Gravity.END);
            popupMenu.inflate(R.menu.highlight_edit);
            Menu menu = popupMenu.getMenu();
            menu.findItem(R.id.change_category).setOnMenuItemClickListener(item -> {
                moveAnnotation();
                return false;
            });
            menu.findItem(R.id.delete_highlight).setOnMenuItemClickListener(item -> {
                deleteAnnotation();
                return false;
            });
            popupMenu.show();
        });

        // Bookmarks lose the options icon entirely by removing it from its parent view.
        if (type.equals("Bookmark")) {
            ((ViewGroup) mToolbarOptions.getParent()).removeView(mToolbarOptions);
        }


        // Both branches wrap the root view in an otFragmentViewWrapper and clear the selection in
        // the reader window; only non-tablet layouts add an extra empty RelativeLayout to the
        // wrapper.
        if (mAnnotation != null && UIUtils.isTablet()) {
            wrapper = new otFragmentViewWrapper(getActivity(), this);
            wrapper.addView(mRootView);
            AndroidWebTextView view = EPubWindowManager.Instance().getView(windowID);

            if (view != null) {
                view.getWebFragment().ClearSelection();
            }
        }
        else {

            wrapper = new otFragmentViewWrapper(getActivity(), this);
            wrapper.addView(mRootView);

            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            wrapper.addView(relativeLayout);
            AndroidWebTextView view = EPubWindowManager.Instance().getView(windowID);

            if (view != null) {
                view.getWebFragment().ClearSelection();
            }

        }

        return wrapper;
    }

    /**
     * The date columns hold seconds and Date takes milliseconds, hence the multiplication by 1000;
     * a stored value of 1 becomes 1000 ms. Both dates are formatted in US English regardless of
     * the device locale.
     */
    private void updateDateFields() {

        final DateFormat df = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US);
        long t = mAnnotation.getInt64AtColumnNamed("created_date");
        String strDate = df.format(new Date(t * 1000));
        mCreated.setText(strDate);
        t = mAnnotation.getInt64AtColumnNamed("modified_date");
        strDate = df.format(new Date(t * 1000));
        mUpdated.setText(strDate);
    }

    /**
     * Refreshes every visible field from the stored annotation; it does nothing once the
     * annotation has been deleted.
     */
    private void updateFields() {

        if (mAnnotation == null) {
            return;
        }

        // The stored title is compared with the toolbar text before the text is overwritten; if
        // they already differ, the title was changed somewhere else, such as the title dialog.
        if(!mDirtyTitle
                && !mAnnotation.getTitle().value.contentEquals(mTitleView.getText())
                ) {
            mDirtyTitle = true;
        }

        mTitleView.setText(mAnnotation.getTitle().value);

        ReadingLocation location = mAnnotation.getFirstLocation();
        if (location != null) {
            otVerseLocation verseLocation = location.getVerseLocation();
            if (verseLocation != null) {
                // A verse reference label is shown only for type 16 and a book number from 1 to
                // 199; in any other case with a verse location the label keeps its earlier text.
                if (verseLocation.book > 0  && verseLocation.book < 200
                        && mTypeId == 16L) {
                    mVerseLabel.setText(getString(R.string.annotations_verse_reference)
                            + " - "
                            + verseLocation.toDisplayString(true).value);
                }
            } else {
                if (mTypeId == 16L) {
                    mVerseLabel.setText(getString(R.string.highlight));
                } else if (mTypeId == 256L) {
                    mVerseLabel.setText(getString(R.string.bookmark));
                } else {
                    mVerseLabel.setText( "" );
                }
            }
        } else {
            if (mTypeId == 16L) {
                mVerseLabel.setText(getString(R.string.highlight));
            } else if (mTypeId == 256L) {
                mVerseLabel.setText(getString(R.string.bookmark));
            } else {
                mVerseLabel.setText( "" );
            }
        }


        // Works the same way as the title check: a stored category name that differs from the
        // label shown marks the category as changed before the label is updated.
        if ( ( !mDirtyCategory
                && !mAnnotation.getColor().getStringAtColumnNamed("name").value.contentEquals(mCategoryLabel.getText()))
        ) {
            mDirtyCategory = true;
        }


        mCategoryLabel.setText(mAnnotation.getColor().getStringAtColumnNamed("name"));

        // For type 16 the swatch color and highlighter name follow the current style, and the
        // swatch row and content label are shown.
        if (mTypeId == 16L) {
            Highlighter highlighter = mAnnotation.getStyle();
            if (highlighter != null) {
                mSwatch.SetOTColor(highlighter.getColor());
                OtString name = highlighter.getStringAtColumnNamed("name");
                String nameString = name.value;
                mHighlighterLabel.setText(nameString);
            }
            mSwatchContainer.setVisibility(View.VISIBLE);
            contentLabel.setVisibility(View.VISIBLE);
        }

        updateDateFields();

        // The content label is left unchanged when the annotation has no content value.
        OtString content = mAnnotation.getStringAtColumnNamed("content");
        if (content != null) {
            contentLabel.setText(content.value);
        }

        updateTags();
    }

    /**
     * Clears the tag row and inflates one button per linked tag; with no tags the row is left
     * empty and its visibility is not changed.
     */
    private void updateTags() {
        mTagLayout.removeAllViews();
        TagList tagList = mAnnotation.getLinkedObjects();

        if (tagList.items.size() > 0) {
            for (int i = 0; i < tagList.items.size(); ++i) {
                UserTagsTable tag = (UserTagsTable) tagList.getItem(i);
                LayoutInflater layoutInflater =
                        (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView tagView = (TextView) layoutInflater.inflate(R.layout.tag_button,
                        mTagLayout,
                        false);
                // A tap on a tag pushes an annotation list filtered to that tag id, with type
                // filter 273 and the tag's name as its title.
                tagView.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());

                    args.putString("FilterTag", Long.toString(tag.GetObjectId()));
                    args.putLong("AnnotationTypeId", 273L);
                    args.putBoolean("Tags", true);
                    if (tagView.getText() != null) {
                        args.putString("Title", tagView.getText().toString());
                    }
                    if (UIUtils.isTablet()) {
                        args.putInt("WindowID", 2);
                    }
                    CrashlyticsDelegate.Companion.setString("ANNOTATIONS_FRAGMENT_PARENT", getClass().getSimpleName());
                    getContainer().push(AnnotationsFragment.class, args, this);
                });
                tagView.setText(tag.getStringAtColumnNamed("name"));

                mTagLayout.addView(tagView);
                mTagLayout.setVisibility(View.VISIBLE);
            }
        }

        // This runs on every call, so for type 256 each refresh logs another tap_tags event.
        if(mTypeId == 256) {
            AnalyticsDelegate.Companion.logEvent("saved_passage_creation", "tap_tags");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onResume, so events posted while the fragment is paused
        // are still delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {
        // not implemented
    }

    @Override
    public void onBackPressed() {
        // The title is saved first so that the modified event posted by close() already reflects
        // it.
        save();
        close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_GO_TO: {
                // Pops back to the root, then asks for navigation to the annotation's first
                // location.
                navigateToAndClose(new NavigateToVerseEvent(1, mAnnotation.getFirstLocation()));
                return true;
            }
            case MENU_MOVE: {
                moveAnnotation();
                return true;
            }
            case MENU_DELETE: {
                deleteAnnotation();
                return true;
            }
            case android.R.id.home: {
                close();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPrepareOptionsMenu(@NotNull Menu menu) {

        // Menu entries are added only once an id is known, which after onCreateView fails only in
        // the missing-selection case. The order values run 1, 2, 3 when a go-to entry exists and
        // 1, 2 when it does not.
        if (mAnnotationId != -1L) {
            menu.clear();
            String title = null;
            ReadingLocation location = mAnnotation.getFirstLocation();
            if (location != null) {
                otVerseLocation verseLocation = location.getVerseLocation();
                if (verseLocation != null) {
                    // The go-to label is the go_to string followed directly by the verse's display
                    // string.
                    String reference = getString(R.string.go_to) + verseLocation.toDisplayString(false).value;
                    title = reference;
                }
            }
            int order = 1;
            if (title != null) {
                menu.add(Menu.NONE, MENU_GO_TO, order, title);
                order++;
            }
            menu.add(Menu.NONE, MENU_MOVE, order, getString(R.string.move));
            order++;
            menu.add(Menu.NONE, MENU_DELETE, order, getString(R.string.delete));
        }
    }

    /**
     * Nothing is removed until the user confirms; after that delete() runs before close(), so
     * close() sees a null annotation and skips the creation analytics.
     */
    private void deleteAnnotation() {
        UIUtils.showConfirmDialog(getActivity(), R.string.annotation_delete, (dialog, which) -> {
            delete();
            close();
        });
    }

    /**
     * Opens the move screen for this annotation in the same container, with window id 2 on
     * tablets.
     */
    private void moveAnnotation() {
        Bundle annotationMoveArgs = new Bundle();
        annotationMoveArgs.putInt(
                FragmentTargetContainers.TargetKey,
                getTargetContainer());

        annotationMoveArgs.putLong("AnnotationInTransit",
                mAnnotation.GetObjectId());
        if (UIUtils.isTablet()) {
            annotationMoveArgs.putInt("WindowID", 2);
        }

        getContainer().push(
                AnnotationMoveFragment.class,
                annotationMoveArgs,
                this);

        if(mTypeId == 256) {
            AnalyticsDelegate.Companion.logEvent("saved_passage_creation", "tap_change_category");
        }

    }

    /**
     * Pops back to the root before posting, so the navigation is handled once this editor stack is
     * closed.
     */
    private void navigateToAndClose(NavigateToVerseEvent e) {
        getContainer().popToRoot(this);
        EventBus.getDefault().post(e);
    }

    /**
     * Clearing the field after deletion stops the later save() calls in onBackPressed and
     * onDestroy from writing the deleted object back.
     */
    private void delete() {
        if (mAnnotation != null) {
            contextManager.deleteAnnotation(mAnnotation);
            mAnnotation = null;
            UXEventBus.getDefault().post(new AnnotationDeleted());
        }
    }

    /**
     * The bookmark creation event reports the three flags collected during this session for tags,
     * category and title.
     */
    private void close() {

        if( mCreatedAnnotation
                && mAnnotation != null
                && mAnnotation.getAnnotationType() == 256L
        ) {
            AnalyticsDelegate.Companion.logEvent("saved_passage_creation", "create", new AnalyticsParam("set_tags", mDirtyFlags),
                    new AnalyticsParam("set_category", mDirtyCategory),
                    new AnalyticsParam("edited_title", mDirtyTitle)
            );
        }

        // Posted as sticky so that screens resuming after this pop can still read which annotation
        // changed.
        EventBus.getDefault().postSticky(new AnnotationModifiedEvent(mAnnotationId));
        getContainer().pop(this);
    }

    /**
     * The toolbar text is taken as the final title and saved together with all other pending
     * changes on the annotation.
     */
    private void save() {
        if (mAnnotation != null) {
            mTitle = mTitleView.getText().toString();
            mAnnotation.setTitle(new OtString(mTitle));
            mAnnotation.Save();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks listeners to hide the soft keyboard once this screen stops.
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());
    }

    /**
     * Sticky events posted while the fragment was not visible are applied here, and then all
     * fields are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();



        AnnotationModifiedEvent modifiedEvent =
                EventBus.getDefault().getStickyEvent(AnnotationModifiedEvent.class);

        // Through onEvent, the sticky modified event refreshes the fields only when it names this
        // annotation's id.
        if (modifiedEvent != null) {
            onEvent(modifiedEvent);
        }
        TagChangeEvent tagChangeEvent =
                EventBus.getDefault().getStickyEvent(TagChangeEvent.class);


        if (tagChangeEvent != null) {
            onEvent(tagChangeEvent);
        }


        updateFields();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Saving again here keeps the title when the fragment is destroyed without going through
        // onBackPressed.
        save();
    }

    /**
     * Replaces the system clipboard's primary clip with the given data, using the hosting
     * activity's clipboard service.
     */
    public void setPrimaryClip(ClipData data) {
        ((ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
    }

}
