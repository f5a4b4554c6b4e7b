/*
 * Builds and runs the popup menu shown over a text selection in the web text view. It offers copy,
 * save, highlight, highlight edit, note, search, look up, share and move-to-top actions. The
 * constructor closes any menu still held in the static weak reference and records the selection's
 * start and end word locations from the fragment. It then registers itself with the fragment and
 * adds the action items; the copy-only flag limits the menu to Copy. Most actions log an analytics
 * event, cache the selected text in TextSelectionCache and dismiss the popup before doing their
 * own work. Copying takes the longer of a range-built text and the fragment's option-formatted
 * text, strips markup and can prefix a reference title.
 */
package quabevio.melvovio.epub.textselection;

import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.epub.quickaction.ActionItem;
import quabevio.melvovio.epub.quickaction.QuickAction;
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher;
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum;
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes;
import quabevio.melvovio.fragments.study.RelatedContentFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.relatedcontent.DefaultEntityDbCallback;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ShareUtils;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.TextUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.analytics.AnalyticsParam;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import unnamed.TextSelection;
import unnamed.ReadingLocation;
import unnamed.SettingsManager;
import unnamed.CopyFragment;
import unnamed.DisplaySettings;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ManagedDataObject;
import unnamed.RangeTextBuilder;
import unnamed.OtString;
import unnamed.StringFormatHelper;

public class TextSelectionQuickAction extends QuickAction {
    /**
     * Created with the constructing thread's Looper, so dismissals requested through killme run
     * later as a queued message on that thread rather than inline.
     */
    DismissHandler dismiss_handler = new DismissHandler();
    /**
     * Holds the most recently constructed menu weakly: the next constructor can close it, and a
     * closed menu is not kept alive by this field.
     */
    static WeakReference<TextSelectionQuickAction> last;
    WebTextEngineFragment mWebViewFragment;
    TextSelection mSelectionInfo;
    boolean mCopyOnly;
    View mAnchor;
    View mAssociatedView;
    /**
     * Captured once in the constructor and left null if the fragment's positions can't be read; a
     * null start makes createTitle return an empty string, and either one null makes
     * getSelectedText fall back to the fragment's selection info.
     */
    private otEPubWordLocation mStartLocation;
    private otEPubWordLocation mEndLocation;

    /**
     * Builds a full menu with no prior selection info, so no Edit item is added.
     */
    public TextSelectionQuickAction(View anchor, WebTextEngineFragment w,
                                    View associatedView) {
        this(anchor, w, associatedView, false, null);
    }

    /**
     * selectedInfo may be null; only when it carries at least one highlight id is the Edit item
     * created.
     */
    public TextSelectionQuickAction(View anchor, WebTextEngineFragment w, View associatedView,
                                    boolean copyOnly, TextSelection selectedInfo) {
        super(anchor);

        // The previous menu is dismissed before the reference is replaced, so opening a new
        // selection menu closes the old one.
        if (last != null) {
            if (last.get() != null) {
                last.get().dismiss();
            }
        }
        last = new WeakReference<TextSelectionQuickAction>(this);
        mAssociatedView = associatedView;
        mWebViewFragment = w;
        mAnchor = anchor;
        mCopyOnly = copyOnly;
        mSelectionInfo = selectedInfo;
        // Any throwable here is swallowed and leaves both locations null; the menu is still built
        // below.
        try {
            mStartLocation = w.GetSelectedStartPosition().getWordLocation();
            mEndLocation = w.GetSelectedEndPosition().getWordLocation();
        } catch (Throwable t) {
        }

        // Any throwable while building items prints its stack trace and calls killme, so the popup
        // is dismissed through the handler instead of being left partly built.
        try {
            w.setTextSelectionQuickAction(this);

            ActionItem itemCopy = new ActionItem();
            itemCopy.setTitle(context.getString(R.string.copy));
            itemCopy.setOnClickListener(this::copyText);

            ActionItem itemHighlight = new ActionItem();
            itemHighlight.setTitle(context.getString(R.string.highlight));
            itemHighlight.setOnClickListener(this::highlightSelection);

            ActionItem itemHighlightEdit = null;
            // The elements of highlightIds are cast to Long, so each stored element must be a
            // boxed long or the cast throws.
            if (mSelectionInfo != null && mSelectionInfo.highlightIds != null && mSelectionInfo.highlightIds.length > 0) {
                final ObjectArray highlightIds = mSelectionInfo.highlightIds;
                final long highlightId = (Long) highlightIds.elements[0];
                itemHighlightEdit = new ActionItem();
                itemHighlightEdit.setTitle(context.getString(R.string.edit));
                itemHighlightEdit.setOnClickListener((view) -> {
                    Bundle args = new Bundle();
                    args.putString("AnnotationType", "Highlight");
                    // With several ids every id goes into a long array under HighlightIds, for
                    // example ids 7 and 9 give {7, 9}; with one id the single id, the
                    // record-offset flag and the window id are stored instead.
                    if (highlightIds.length > 1) {
                        long[] array = new long[highlightIds.length];

                        for (int i = 0; i < highlightIds.length; i++) {
                            array[i] = (Long) highlightIds.elements[i];
                        }
                        args.putLongArray("HighlightIds", array);

                    } else {
                        args.putLong("AnnotationId", highlightId);
                        args.putBoolean("isRecordOffset", true);
                        args.putInt("WindowID", w.getmWinType());
                    }
                    AnalyticsDelegate.Companion.logEvent("text_menu", "edit_highlight",
                            new AnalyticsParam("trigger", "selection"),
                            new AnalyticsParam("product_id", w.GetProductId()),
                            new AnalyticsParam("window_type", w.mWinType));

                    dismiss();
                });
            }

            ActionItem itemNote = new ActionItem();
            itemNote.setTitle(context.getString(R.string.note));
            itemNote.setOnClickListener(this::addNote);

            ActionItem itemSaveBookmark = new ActionItem();
            itemSaveBookmark.setTitle(context.getString(R.string.menu_save));
            itemSaveBookmark.setOnClickListener(TextSelectionQuickAction::onEmptyAction);

            ActionItem itemShare = new ActionItem();
            itemShare.setTitle(context.getString(R.string.share));
            itemShare.setOnClickListener(this::shareSelection);

            ActionItem itemSearch = new ActionItem();
            itemSearch.setTitle(context.getString(R.string.search));
            itemSearch.setOnClickListener(this::searchSelection);

            ActionItem itemLookup = new ActionItem();
            itemLookup.setTitle(context.getString(R.string.look_up));
            itemLookup.setOnClickListener((view) -> lookupDownload(anchor, view));

            ActionItem itemDefine = new ActionItem();
            itemDefine.setTitle("Define");
            itemDefine.setOnClickListener(this::defineSelection);

            ActionItem itemStartPageAt = new ActionItem();
            itemStartPageAt.setTitle(context.getString(R.string.move_to_top));
            itemStartPageAt.setOnClickListener(this::startPageAt);

            // Copy is always added first; every other item is added only when mCopyOnly is false,
            // in the order below, and Edit only if it was built above.
            addActionItem(itemCopy);
            if (!mCopyOnly) {
                addActionItem(itemSaveBookmark);
                addActionItem(itemHighlight);
                if (itemHighlightEdit != null) {
                    addActionItem(itemHighlightEdit);
                }
                addActionItem(itemNote);
                addActionItem(itemSearch);
                addActionItem(itemLookup);
                addActionItem(itemShare);
                addActionItem(itemStartPageAt);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            this.killme();
        }

    }

    /** Consumes a tap without any action. */
    public static void onEmptyAction(View view) {
    }

    /**
     * Returns the reference string of the verse that holds the selection start, calling
     * toReferenceString with true, or an empty string when the start location or its verse is
     * null.
     */
    private String createTitle() {
        String title = "";
        if (mStartLocation != null) {
            otVerseLocation tempVerse = mStartLocation.getVerseLocation();

            if (tempVerse != null) {
                title = tempVerse.toReferenceString(true).value;
            }
        }
        return title;
    }

    /**
     * Inner class so it can reach the enclosing menu; every message, whatever its what value,
     * dismisses that menu.
     */
    public class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            TextSelectionQuickAction.this.dismiss();
        }
    }

    /**
     * The start position is read before the selection is cleared and then passed to
     * changeLocation, so the text view moves to where the selection began.
     */
    public void startPageAt(View view) {

        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();

        ReadingLocation loc = mWebViewFragment.GetSelectedStartPosition();
        mWebViewFragment.ClearSelection();
        mWebViewFragment.getWebTextView().changeLocation(loc);
        AnalyticsDelegate.Companion.logEvent("text_menu", "start_page_at",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

    }

    /**
     * The selected text is read once and reused for the cache, the clipboard and the share intent;
     * the selection is cleared before the intent is created.
     */
    public void shareSelection(View view) {
        AnalyticsDelegate.Companion.logEvent("text_menu", "share",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        String bufferText = mWebViewFragment.GetSelectedText();

        TextSelectionCache.getInstance().putText(bufferText);
        dismiss();

        mWebViewFragment.ClearSelection();

        TextUtils.copyToClipboard(context, bufferText);
        ShareUtils.createShareIntent(context, mWebViewFragment.mDocument, true, null, null, "", bufferText);

    }

    public void highlightSelection(View anchor) {

        AnalyticsDelegate.Companion.logEvent("text_menu", "highlight",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        // The text is cached before dismiss so it stays available after the popup and selection go
        // away.
        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();
        BaseBundle b = new Bundle();
        b.putLong("AnnotationId", -1);
        b.putString("AnnotationType", "Highlight");
        b.putBoolean("isRecordOffset", true);
        b.putInt("WindowID", mWebViewFragment.getmWinType());
    }

    /**
     * Logs, caches the text and dismisses before choosing the device path, so the menu is closed
     * on both tablets and phones.
     */
    public void addNote(View view) {
        AnalyticsDelegate.Companion.logEvent("text_menu", "add_note",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();

        if (UIUtils.isTablet()) {
            Rect anchorRect = new Rect();
            if (mAnchor != null) {
                mAnchor.getGlobalVisibleRect(anchorRect);
            }
        } else {
            // Opens the annotation edit screen for a new annotation created from the selection,
            // passing the window type both inside the route arguments and to the launcher.
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenPhone(
                    AnnotationScreenRoutes.AnnotationEditScreen.INSTANCE.withArgs(-1L, 1, 1L, -1L,
                            AnnotationCreationEnum.SELECTION_CREATION, mWebViewFragment.getmWinType()),
                    mWebViewFragment.mWinType, ActivityManager.Instance().GetAsQuabeVioMainActivity());
        }
    }

    private void saveBookmarkActionCreate() {

        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();
        BaseBundle b = new Bundle();
        b.putLong("AnnotationId", -1);
        b.putString("AnnotationType", "Bookmark");
        b.putInt("WindowID", mWebViewFragment.getmWinType());

        UIUtils.isTablet();

    }

    public void copyText(View view) {
        AnalyticsDelegate.Companion.logEvent("text_menu", "copy",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        // The include-translation preference is read from the default shared preferences and is
        // false when never set; when true the clipboard gets the title line, a newline, then the
        // text.
        boolean settings = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.copy_settings_include_translation), false);
        // The longer of the two candidate texts wins. For example, a 40-character range extraction
        // loses to an 80-character option-formatted text. getSelectedText may return null, and
        // then an empty string is used in its place.
        CharSequence selectedText = getSelectedText();
        String tmpString = selectedText == null ? "" : selectedText.toString();
        // The result of GetSelectedTextWithOptions must not be null, since its length is compared
        // directly.
        String txt = mWebViewFragment.GetSelectedTextWithOptions();
        if (txt.length() > tmpString.length()) {
            tmpString = txt;
        }

        // Wrapping in a div before stripTags and then parsing with Html.fromHtml turns leftover
        // markup and character entities into plain text, so "&amp;" becomes "&".
        tmpString = TextUtils.stripTags("<div>" + tmpString + "</div>");
        String formattedText = Html.fromHtml(tmpString, Html.FROM_HTML_MODE_LEGACY).toString();
        if (settings) {
            // For a title "Ref 1:1" and text "abc" the clipboard gets "Ref 1:1\nabc"; an empty
            // title still leaves the leading newline.
            TextUtils.copyToClipboard(context, getCopyTitle() + "\n" + formattedText);
        } else {
            TextUtils.copyToClipboard(context, formattedText);
        }

        dismiss();

        // The selection is cleared only after the clipboard write, because the texts above are
        // read from the fragment's current selection.
        mWebViewFragment.ClearSelection();

        // requireContext throws IllegalStateException if the fragment is not attached to a
        // context.
        String copiedToastString = mWebViewFragment.requireContext().getString(R.string.copied_text_to_clipboard);
        Toast.makeText(mWebViewFragment.getContext(), copiedToastString, Toast.LENGTH_SHORT).show();

    }

    /**
     * With both word locations known, the words between them are joined with newlines and passed,
     * with the document id and display settings, to CopyFragment. Its HTML output is flattened to
     * plain text. Otherwise the fragment's selection-info text is used, and null is returned when
     * that is absent too.
     */
    private CharSequence getSelectedText() {
        CharSequence copyText;
        TextSelection m_SelectionInfo = mWebViewFragment.getSelectionInfo();

        if (!(mStartLocation == null || mEndLocation == null)) {
            String copyText2 = StringFormatHelper.join("\n", RangeTextBuilder.extractWordRange(mStartLocation, mEndLocation));
            ManagedDataObject doc = mWebViewFragment.getWebTextView().GetDocument();
            DisplaySettings displaySettings = DisplaySettings.createDefault();
            // Fixed display settings for the copied fragment: not justified and without headers,
            // with night mode read from boolean setting 1292, defaulting to false.
            displaySettings.justified = false;
            displaySettings.nightMode = SettingsManager.getInstance().readBool(1292, false);
            displaySettings.showHeaders = false;
            String result = new CopyFragment(doc.GetObjectId(), new OtString(copyText2).value, mStartLocation, mEndLocation, displaySettings).build().value;
            copyText = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY).toString();
        } else if (m_SelectionInfo != null && m_SelectionInfo.selectedText != null) {
            copyText = m_SelectionInfo.selectedText.value;
        } else {
            copyText = null;
        }
        return copyText;
    }

    /**
     * Appends the document's abbreviated title in parentheses when boolean setting 1293 is true
     * and the title is non-empty. For example, "Ref 1:1" and "Abc" give "Ref 1:1 (Abc)". With the
     * setting off, the verse title alone is returned, possibly empty.
     */
    private String getCopyTitle() {
        String title = createTitle();
        String mBook =
                SettingsManager.getInstance().readBool(1293, false) ?
                        mWebViewFragment.getWebTextView().GetDocument().getAbbreviatedTitle() :
                        "";

        // getAbbreviatedTitle must not return null here, since equals is called on its result.
        if (!mBook.equals("")) {
            title += " (" + mBook + ")";
        }
        return title;
    }

    public void searchSelection(View view) {

        AnalyticsDelegate.Companion.logEvent("text_menu", "search",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        // The selected text is read twice, once for the cache and once for the query, both before
        // ClearSelection runs.
        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();
        String searchSelection = mWebViewFragment.GetSelectedText();
        mWebViewFragment.ClearSelection();
        BaseBundle b = new Bundle();

        // Tablets and phones store different WindowID values, while both record the fragment's
        // window type as SourceWindowID and the raw selection as the query.
        if (UIUtils.isTablet()) {
            b.putInt("WindowID", 2);
            b.putInt("SourceWindowID", mWebViewFragment.getmWinType());
            b.putString("query", searchSelection);

            StringTokenizer st = new StringTokenizer(searchSelection, " ");
            // StringTokenizer splits on spaces only, so a selection with no space, including an
            // empty one with zero tokens, is cleaned by changeCase(false) and whitespace and
            // punctuation trimming, and the cleaned text replaces the query.
            if (st.countTokens() <= 1) {
                MutableText s = new MutableText(searchSelection);
                s.changeCase(false);
                s.trimWhitespace();
                s.trimPunctuation();
                b.putString("query", s.buffer.toString());
            }
        } else {
            b.putInt("WindowID", 1);
            b.putInt("SourceWindowID", mWebViewFragment.getmWinType());
            b.putString("query", searchSelection);

            StringTokenizer st = new StringTokenizer(searchSelection, " ");

            QuabeVioMainActivity activity = ((QuabeVioMainActivity) mAnchor.getContext());
        }
    }

    /**
     * Lookup is not opened here: onLookupClicked is passed as the callback of a
     * DefaultEntityDbCallback that holds the anchor's context weakly, and
     * FirstRunUtil.checkDownloads is called with false. Lookup runs only when that callback
     * invokes it.
     */
    public void lookupDownload(final View anchor, View view) {
        AnalyticsDelegate.Companion.logEvent("text_menu", "lookup",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();
        FirstRunUtil.Companion.checkDownloads(new DefaultEntityDbCallback(new WeakReference<>(anchor.getContext()), this::onLookupClicked), false);
    }

    /**
     * Logs the define event, caches the selected text and dismisses the popup.
     */
    public void defineSelection(View view) {
        AnalyticsDelegate.Companion.logEvent("text_menu", "define",
                new AnalyticsParam("trigger", "selection"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));

        TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
        dismiss();
    }

    /**
     * Runs after the popup is already dismissed, so the text is read again from the fragment, not
     * from this menu. A fresh UID is created for each lookup, and the related-content popup is
     * anchored to mAnchor.
     */
    public void onLookupClicked() {
        String selectText = mWebViewFragment.GetSelectedText();
        mWebViewFragment.ClearSelection();
        MutableText selectMT = new MutableText(selectText);

        long uid = UidUtil.createUID();

        if(UIUtils.isTablet()){
            Bundle args = new Bundle();
            args.putLong("UID", uid);
            args.putInt("WindowID", 3);
            args.putString("TOPIC", selectText);
            args.putBoolean("rc", true);

            StringTokenizer st = new StringTokenizer(selectText, " ");
            // A selection with more than one space-separated token is sent unchanged as TOPIC;
            // otherwise the text is normalized by changeCase(true), normalizeLetters and
            // whitespace and punctuation trimming, and everything from the first space on is
            // dropped.
            if (st.countTokens() > 1) {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, args, mAnchor);
            } else {
                selectMT.changeCase(true);
                selectMT.normalizeLetters();
                selectMT.trimWhitespace();
                selectMT.trimPunctuation();
                String newselectText = selectMT.buffer.toString();
                // The regex removes the first space and all that follows, so "abc def" becomes
                // "abc".
                newselectText = newselectText.replaceAll(" .*", "");
                args.putString("TOPIC", newselectText);

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, args, mAnchor);
            }
        } else {
            // The phone branch stores a different WindowID from the tablet branch and also sets
            // SourceWindowID, but otherwise launches the same popup in the same way.
            Bundle b = new Bundle();
            b.putLong("UID", uid);
            b.putInt("WindowID", 2);
            b.putInt("SourceWindowID", 2);
            b.putBoolean("rc", true);
            b.putString("TOPIC", selectText);
            StringTokenizer st = new StringTokenizer(selectText, " ");

            if (st.countTokens() > 1) {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, b, mAnchor);
            } else {

                selectMT.changeCase(true);
                selectMT.normalizeLetters();
                selectMT.trimWhitespace();
                selectMT.trimPunctuation();
                String newselectText = selectMT.buffer.toString();
                newselectText = newselectText.replaceAll(" .*", "");
                b.putString("TOPIC", newselectText);
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, b, mAnchor);
            }
        }
        // Called after the popup launch, in addition to the ClearSelection at the start of this
        // method.
        mWebViewFragment.ClearTextSelection();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Dismisses asynchronously by posting an empty message to dismiss_handler, so it can be called
     * from the constructor's failure path without dismissing inline.
     */
    public void killme() {
        dismiss_handler.sendEmptyMessage(0);
    }

    /**
     * The appeared event is logged only after super.show returns, and it reports the trigger as
     * verse.
     */
    @Override
    public void show() {
        super.show();

        AnalyticsDelegate.Companion.logEvent("text_menu", "appeared",
                new AnalyticsParam("trigger", "verse"),
                new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
                new AnalyticsParam("window_type", mWebViewFragment.mWinType));
    }
}
