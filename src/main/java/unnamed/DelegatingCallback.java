package unnamed;

import android.animation.Animator;

import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;

import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.material.animation.AnimatableView;

import core.otBook.library.otLibrary;
import core.otData.sql.Sqlite3;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

/**
 * Single-callback adapter: action selects which target method each interface call forwards to, and
 * target is cast to the type that case expects.
 */
public final class DelegatingCallback implements
        AnimatableView.Listener, Callback, ListenerSet.Event,
        EventListener.Factory,
        VoidAction, PairConsumer, ValueSupplier, BiFunction2 {
    public final int action;
    public final Object target;

    public DelegatingCallback(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }


    @Override
    public Object invoke_2() {
        // Action 25 reads Location; every other action is treated as an epub lookup.
        switch (this.action) {
            case 25:
                return ((TracksTable) target).GetString("Location");
            default:
                return EpubParser.getPackageOrNull(((Models) target).epubFile);
        }
    }

    @Override
    public void invoke_3(Object CollectionSupplier, Object BiConsumer) {
        DatabaseConnection options = (DatabaseConnection) CollectionSupplier;
        MarkerSource source = (MarkerSource) BiConsumer;
        // Steps the statement until no rows remain, adding each product's main page when present.
        while (source != null) {
            SqlStatement stmt = (SqlStatement) source;
            if (!stmt.step()) {
                break;
            }
            long keyId = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
            LibraryProduct record = otLibrary.getInstance().getDocument(keyId);
            if (record != null) {
                WordSearchQuery page = null;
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

    @Override
    public void invoke(Object arg) {
        // Unlisted actions do nothing.
        switch (this.action) {
            case 13:
                StoreListAdapter.onOrderValidated((Product) target, (Boolean) arg);
                return;
        }
    }

    @Override
    public final Object invoke(Object Param1, Object statement) {
        DatabaseConnection connection = (DatabaseConnection) Param1;
        MarkerSource markerSource = (MarkerSource) statement;
        switch (this.action) {
            // Action 27 builds references from column 0 ids; other actions read id and title from
            // columns 0 and 1.
            case 27: {
                TocEntry2 selection = (TocEntry2) target;
                selection.getClass();
                ObjectList2 refs = new ObjectList2(ReferenceItem.class);
                while (markerSource != null) {
                    SqlStatement statement2 = (SqlStatement) markerSource;
                    if (!statement2.step()) {
                        break;
                    }
                    long val = Sqlite3.sqlite3_column_int64(statement2.statementHandle, 0);
                    SupportedFormatStore f = selection.store;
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
                    TocEntry2 selection = new TocEntry2();
                    selection.title = txt;
                    selection.store = en.tocSource;
                    selection.productId = val;
                    refs.addItem(selection);
                }
                return refs.toTypedList();
            }
        }
    }

    @Override
    public final void invoke() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 23: {
                CancelToken obj2 = CancelToken.INSTANCE;
                ((FixOrphanedDataTask) obj).doTask(obj2);
                return;
            }
            default: {
                Cache factory = LibraryChangeListener2.LIBRARY_FACTORY;
                LibraryChangeListener2 record2 = (LibraryChangeListener2) obj;
                record2.getClass();
                otLibrary library = otLibrary.getInstance();
                library.getClass();
                ElementList list = new ElementList();
                // Only visible library documents are considered.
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
                    LibraryProduct document = otLibrary.getInstance().getDocument(objectId);
                    FileEntry2 fileEntry;
                    BookCover bookCover;
                    if (document != null && (fileEntry = BookCover.getCoverFile(document)) != null) {
                        document.GetObjectId();
                        bookCover = new BookCover(fileEntry);
                    } else {
                        bookCover = null;
                    }
                    // Ids of documents that have no cover file are passed on.
                    if (bookCover == null) {
                        typedList.addItem(next.GetObjectId());
                    }
                }
                record2.addLibraryIds(typedList.toTypedList());
                return;
            }
        }
    }

    @Override
    public final EventListener create(Call call) {
        return Util.asFactory((EventListener) this.target).create(call);
    }

    @Override
    public final void onAnimationEnd() {
        ((Animator) this.target).start();
    }
}
