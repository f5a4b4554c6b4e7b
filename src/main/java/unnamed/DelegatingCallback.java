/*
 * Packs many one-method callbacks into one class: each instance holds a target and an action code,
 * and each interface method casts the target to the type it needs and forwards the call. Where a
 * method serves several callbacks, a switch on action picks the branch, and the default branch
 * takes every unlisted code. The SQL-backed methods step a statement row by row and build results
 * from column values. Three branches call methods by name through reflection with setAccessible,
 * and rethrow any ReflectiveOperationException as IllegalStateException. Each action must be
 * paired with a target of the matching type, or the cast throws ClassCastException.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.ViewGroup;

import androidx.core.os.CancellationSignal;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.fragment.app.SpecialEffectsController;
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt;

import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanStatusFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlansEnableFragment;
import quabevio.melvovio.fragments.nrp.util.ImageListener;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.viewModels.WishListViewModel;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.animation.AnimatableView;
import com.google.android.material.search.SearchBar;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.melvovio.bible.ui.settings.Settings;

import core.otBook.library.otLibrary;
import core.otData.sql.Sqlite3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

public final class DelegatingCallback implements ResultRunnable, ImageListener, ReadOnlyProperty,
        AccessibilityManagerCompat.TouchExplorationStateChangeListener,
        AnimatableView.Listener, Continuation, Callback, ListenerSet.Event,
        ListenerSet.IterationFinishedEvent, CancellationSignal.OnCancelListener,
        SynchronizationGuard.CriticalSection, EventListener.Factory,
        AsyncRunnable, VoidAction, PairConsumer, ValueSupplier, BiFunction2 {
    /**
     * Picks the branch in the methods that switch on it; the other methods ignore it.
     */
    public final int action;
    /**
     * Receiver of the forwarded call; its required type depends on the method and action.
     */
    public final Object target;

    public DelegatingCallback(Object target, int action) {
        this.action = action;
        this.target = target;
    }


    /**
     * Action 25 reads the Location string of a TracksTable; any other action returns the EPUB
     * package for a ContentDatabase's epubFile.
     */
    @Override
    public Object invoke_2() {
        switch (this.action) {
            case 25:
                return ((TracksTable) target).GetString("Location");
            default:
                return EpubParser.getPackageOrNull(((ContentDatabase) target).epubFile);
        }
    }

    /**
     * Steps the statement until step returns false and reads column 0 of each row as a library
     * document id. For each id it adds that document's main page to the target ElementList; an id
     * with no document, content or main page adds nothing.
     */
    @Override
    public void invoke_3(Object CollectionSupplier, Object BiConsumer) {
        DatabaseConnection options = (DatabaseConnection) CollectionSupplier;
        MarkerSource source = (MarkerSource) BiConsumer;
        // A null source means there is no statement, and nothing is added.
        while (source != null) {
            SqlStatement stmt = (SqlStatement) source;
            if (!stmt.step()) {
                break;
            }
            long keyId = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
            LibraryProduct record = otLibrary.getInstance().getDocument(keyId);
            if (record != null) {
                BibleSearchQuery page = null;
                Book project = record.getContent();
                if (!(project == null)) {
                    page = project.getMainPage();
                }
                if (page != null) {
                    ((ElementList) target).add(page);
                }
            }
        }
    }

    /**
     * Hands the target WebTextEngineFragment to its static computeResult and returns the result.
     */
    @Override
    public final Object run() {
        return WebTextEngineFragment.computeResult((WebTextEngineFragment) target);
    }

    /**
     * Actions 10 and 9 report the stored metadata or tracks to the listener argument, and 8 hands
     * the consent settings to Settings. Action 13 reports an order validation flag for a Product,
     * and any other action delivers an IndexedSequence to the WishListViewModel.
     */
    @Override
    public void invoke(Object arg) {
        switch (this.action) {
            case 10:
                ((Player.Listener) arg).onMediaMetadataChanged((MediaMetadata) target);
                return;
            case 8:
                ((Settings) target).onConsentReady((ConsentSettings) arg);
                return;
            case 9:
                ((Player.Listener) arg).onTracksChanged((Tracks) target);
                return;
            case 13:
                StoreListAdapter.onOrderValidated((Product) target, (Boolean) arg);
                return;
            default:
                WishListViewModel.onWishListsResult((WishListViewModel) target, (IndexedSequence) arg);
                return;
        }
    }

    /**
     * Wraps the flags in Player.Events and reports them with the target player as the source.
     */
    @Override
    public final void invoke(Object listener, FlagSet flagSet) {
        ((Player.Listener) listener).onEvents((SimpleBasePlayer) target, new Player.Events(flagSet));
    }

    /**
     * Both branches step the statement until step returns false and read column 0 as an id. Action
     * 27 wraps each id with the target's store in a RecordList. Other actions build one
     * TableOfContentsRoot per row from the id, column 1 as title and the entry's tocSource. A null
     * statement yields an empty list.
     */
    @Override
    public final Object invoke(Object Param1, Object statement) {
        DatabaseConnection connection = (DatabaseConnection) Param1;
        MarkerSource markerSource = (MarkerSource) statement;
        switch (this.action) {
            case 27: {
                TableOfContentsRoot selection = (TableOfContentsRoot) target;
                // getClass() throws NullPointerException here when the target is null, before any
                // row is read.
                selection.getClass();
                ObjectList2 refs = new ObjectList2(ReferenceItem.class);
                while (markerSource != null) {
                    SqlStatement statement2 = (SqlStatement) markerSource;
                    if (!statement2.step()) {
                        break;
                    }
                    long val = Sqlite3.sqlite3_column_int64(statement2.statementHandle, 0);
                    BookComponentStore f = selection.store;
                    f.getClass();
                    refs.addItem(new RecordList(val, f));
                }
                return refs.toTypedList();
            }
            default: {
                TableOfContentsEntry en = (TableOfContentsEntry) target;
                en.getClass();
                ObjectList2 refs = new ObjectList2(ReferenceItem.class);
                while (markerSource != null) {
                    SqlStatement statement2 = (SqlStatement) markerSource;
                    if (!statement2.step()) {
                        break;
                    }
                    long val = Sqlite3.sqlite3_column_int64(statement2.statementHandle, 0);
                    String txt = Sqlite3.sqlite3_column_text16(statement2.statementHandle, 1);
                    TableOfContentsRoot selection = new TableOfContentsRoot();
                    selection.title = txt;
                    selection.store = en.tocSource;
                    selection.productId = val;
                    refs.addItem(selection);
                }
                return refs.toTypedList();
            }
        }
    }

    /**
     * Action 23 runs FixOrphanedDataTask with CancelToken.INSTANCE. Any other action collects the
     * ids of visible library documents that have no cover file and passes them to the target's
     * addLibraryIds.
     */
    @Override
    public final void invoke() {
        int i = this.action;
        Object target = this.target;
        switch (i) {
            case 23: {
                ((FixOrphanedDataTask) target).doTask(CancelToken.INSTANCE);
                return;
            }
            default: {
                Cache factory = LibraryChangeListener2.LIBRARY_FACTORY;
                LibraryChangeListener2 record2 = (LibraryChangeListener2) target;
                record2.getClass();
                otLibrary library = otLibrary.getInstance();
                library.getClass();
                ElementList list = new ElementList();
                // The order of getSortedDocuments is kept in the id list; null entries and
                // documents hidden from the library are skipped.
                for (LibraryProduct item : (ArrayList<LibraryProduct>) library.getSortedDocuments().items) {
                    if (item == null || !item.isVisibleInLibrary()) {
                        continue;
                    }
                    list.add(item);
                }
                ObjectList2 typedList = new ObjectList2(Long.class);
                Iterator it2 = list.items.iterator();
                while (it2.hasNext()) {
                    ManagedDataObject next = (LibraryProduct) it2.next();
                    long objectId = next.GetObjectId();
                    TypedMap coverCache = BookCover.coverCache;
                    // Each id is looked up again in the library, and an id that no longer resolves
                    // to a document also counts as having no cover.
                    LibraryProduct document = otLibrary.getInstance().getDocument(objectId);
                    FileEntry2 fileEntry;
                    BookCover bookCover;
                    if (document != null && (fileEntry = BookCover.getCoverFile(document)) != null) {
                        document.GetObjectId();
                        bookCover = new BookCover(fileEntry);
                    } else {
                        bookCover = null;
                    }
                    if (bookCover == null) {
                        typedList.addItem(next.GetObjectId());
                    }
                }
                record2.addLibraryIds(typedList.toTypedList());
                return;
            }
        }
    }

    /**
     * Actions 1 and 2 pass the bitmap to the reading plan fragments; any other action sets it
     * directly on the enable fragment's background view.
     */
    @Override
    public final void onLoadFinished(Bitmap bitmap) {
        int i = this.action;
        Object target = this.target;
        switch (i) {
            case 1:
                ((ReadingPlanInfoFragment) target).onBlurredImageReady(bitmap);
                return;
            case 2:
                ((ReadingPlanStatusFragment) target).onBlurredImageLoaded(bitmap);
                return;
            default:
                ((ReadingPlansEnableFragment) target).mBackground.setImageBitmap(bitmap);
                return;
        }
    }

    /**
     * Uses the target EventListener as the factory, so every call receives that same listener.
     */
    @Override
    public final EventListener create(Call call) {
        return Util.asFactory((EventListener) this.target).create(call);
    }

    /**
     * Property delegate that returns the stored target for any owner and property.
     */
    @Override
    public final Object getValue(Object thisRef, KProperty kProperty) {
        return this.target;
    }

    /**
     * Passes the Boolean result to the day selector's onReminderRemoved.
     */
    @Override
    public final void run(Object result) {
        ((ReadingPlanDaySelector) this.target).onReminderRemoved((Boolean) result);
    }



    /**
     * Action 14 cleans up the event store and 15 loads client metrics. Action 16 calls the
     * uploader's lambda$logAndUpdateState$6 by reflection. Any other action schedules the work
     * initializer's contexts and returns null.
     */
    @Override
    public final Object execute() {
        int i = this.action;
        Object target = this.target;
        switch (i) {
            case 14:
                return ((EventStore) target).cleanUp();
            case 15:
                return ((ClientHealthMetricsStore) target).loadClientMetrics();
            case 16:
                try {
                    // The method is looked up on every call; a missing method or an exception
                    // inside it surfaces as IllegalStateException.
                    java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$logAndUpdateState$6");
                    section.setAccessible(true);
                    return section.invoke((Uploader) target);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            default:
                ((WorkInitializer) target).ensureContextsScheduled();
                return null;
        }
    }

    /**
     * Starts the stored Animator when the animatable view reports that it has finished.
     */
    @Override
    public final void onAnimationEnd() {
        ((Animator) this.target).start();
    }

    @Override
    public final void onCancel() {
        // The operation is cancelled in its fragment's container (the view's parent).
        SpecialEffectsController.Operation operation = (SpecialEffectsController.Operation) this.target;
        operation.cancel((ViewGroup) operation.getFragment().requireView().getParent());
    }

    // VideoFrameReleaseHelper.DisplayHelper.Listener is private to its package, so this is not
    // declared as its implementation.
    public final void onDefaultDisplayChanged(Display display) {
        // Calls updateDefaultDisplayRefreshRateParams on the target with the new display, and
        // turns lookup or invocation failures into IllegalStateException.
        try {
            java.lang.reflect.Method section = VideoFrameReleaseHelper.class.getDeclaredMethod("updateDefaultDisplayRefreshRateParams", Display.class);
            section.setAccessible(true);
            section.invoke((VideoFrameReleaseHelper) this.target, display);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Action 7 passes the finished task to the coordinator's onReportSendComplete by reflection
     * and returns its result. Any other action counts down the latch, releasing waiters once it
     * reaches zero, and returns null.
     */
    @Override
    public final Object then(Task task) {
        int i = this.action;
        Object target = this.target;
        switch (i) {
            case 7:
                try {
                    java.lang.reflect.Method section = SessionReportingCoordinator.class.getDeclaredMethod("onReportSendComplete", Task.class);
                    section.setAccessible(true);
                    return section.invoke((SessionReportingCoordinator) target, task);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            default:
                ((CountDownLatch) target).countDown();
                return null;
        }
    }

    /**
     * The search bar is focusable in touch mode exactly while touch exploration is on.
     */
    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        ((SearchBar) this.target).setFocusableInTouchMode(z);
    }
}
