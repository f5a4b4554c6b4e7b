/*
 * Wraps one row of the study_guide_content_documents table. The row links a library product id to
 * a related-content section and carries an enabled flag and a sort position. Reads and writes go
 * through the inherited column accessors by column name. Title, document, resource, access level
 * and content source are looked up on each call from the document provider using the stored
 * product id. The first content-source request for a product, across all instances, also schedules
 * a database migration for that product's source.
 */
package core.otRelatedContent.config;

import core.otBook.library.otLibrary;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;

import unnamed.AnnotationSearchHelper;
import unnamed.Book;
import unnamed.ContentMarker;
import unnamed.DrmItemState;
import unnamed.EpubDatabaseMigrator;
import unnamed.LazyValue;
import unnamed.LibraryProduct;
import unnamed.ManagedDataObject;
import unnamed.MultiRoleAdapter;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.ReadableRecord;
import unnamed.RelatedContentItem;
import unnamed.TableBuilder;

public class RCBookConfig extends ManagedDataObject implements IRCQueryBook {
    public static final String CONTENT_SECTION_PRODUCT_TABLE_NAME_WCHAR = "study_guide_content_documents";
    public static final String PRODUCT_ENABLED_WCHAR = "document_enabled";
    public static final String PRODUCT_ID_WCHAR = "product_id";
    public static final String PRODUCT_SORT_INDEX_WCHAR = "sort_index";
    /**
     * Guards mMigrationsRequested, which is static, so the once-per-product rule holds across
     * every instance and thread.
     */
    static Object mMigrationSetLock = new Object();
    static ObjectSet mMigrationsRequested = new ObjectSet(new Long[0]);
    public static LazyValue sTableModel = new LazyValue(new MultiRoleAdapter(27));
    private ContentMarker mDocumentProvider;

    /**
     * Uses the otLibrary singleton as the document provider; later methods cast the provider to
     * otLibrary, so the other constructor must also be given one.
     */
    public RCBookConfig(long id, RCUserQueryProvider rCUserQueryProvider) {
        this(id, rCUserQueryProvider, otLibrary.getInstance());
    }

    public RCBookConfig(long id, RCUserQueryProvider rCUserQueryProvider, ContentMarker documentProvider) {
        // A null provider gives a null data context to the superclass.
        super(id, TableName(), rCUserQueryProvider != null ? rCUserQueryProvider.GetManagedDataContext() : null);
        this.mDocumentProvider = documentProvider;
    }

    public static TableBuilder getTableDefinition() {
        return buildTableDefinition();
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    private static TableBuilder buildTableDefinition() {
        // The table name and product_id literals match the constants above; the two added columns
        // are read and written as 64-bit integers.
        TableBuilder tableBuilder = PathBuilderUtils.newTableModel("study_guide_content_documents", 2, "product_id", true, 0);
        tableBuilder.addColumn(2, 0, "document_enabled");
        tableBuilder.addColumn(2, 0, "sort_index");
        return tableBuilder;
    }

    @Override
    public int AccessLevel() {
        RelatedContentItem document = GetDocument();
        DrmItemState license = document == null ? null : ((LibraryProduct) document).getLicense();
        // Access level is 0 when there is no document, no license, or no refresh is needed. For
        // example, a license needing refresh with availability 1 gives 2, and one with aggregate
        // status 5, other availability and no valid license gives 1.
        if (license == null || !license.needsLicenseRefresh()) {
            return 0;
        }
        if (license.getAvailability() == 1 || license.getValidLicense() != null) {
            return 2;
        }
        int aggregateStatus = license.getAggregateStatus();
        if (aggregateStatus == 2 || aggregateStatus == 5) {
            return 1;
        }
        return 0;
    }

    @Override
    public IRCContentSource GetContentSource() {
        AnnotationSearchHelper annotationSearchHelper;
        long productId = GetProductId();
        // each product's database migration is requested only once
        synchronized (mMigrationSetLock) {
            if (!mMigrationsRequested.set.contains(Long.valueOf(productId))) {
                // The id is recorded before the library lookup, so a product whose document info
                // is null is not tried again later.
                mMigrationsRequested.add(productId);
                Book documentInfo = ((otLibrary) this.mDocumentProvider).getDocumentInfo(productId);
                if (documentInfo != null) {
                    ((EpubDatabaseMigrator) EpubDatabaseMigrator.getInstance()).scheduleMigration(documentInfo.source);
                }
            }
        }
        // Yields null when the product is not in the library or the helper gives no source.
        LibraryProduct document = ((otLibrary) this.mDocumentProvider).getDocument(productId);
        if (document == null) {
            annotationSearchHelper = null;
        } else {
            annotationSearchHelper = new AnnotationSearchHelper(document);
        }
        if (annotationSearchHelper == null) {
            return null;
        }
        return annotationSearchHelper.getContentSource();
    }

    @Override
    public RelatedContentItem GetDocument() {
        return ((otLibrary) this.mDocumentProvider).getDocument(GetProductId());
    }

    @Override
    public long GetProductId() {
        return getInt64AtColumnNamed("product_id");
    }

    @Override
    public ReadableRecord GetResource() {
        return ((otLibrary) this.mDocumentProvider).getDocumentInfo(GetProductId());
    }

    public long GetSortIndex() {
        return getInt64AtColumnNamed("sort_index");
    }

    @Override
    public OtString GetTableName() {
        return TableName();
    }

    @Override
    public String GetTitle() {
        LibraryProduct document = ((otLibrary) this.mDocumentProvider).getDocument(GetProductId());
        if (document == null) {
            return null;
        }
        return document.GetTitle();
    }

    @Override
    public boolean IsEnabled() {
        // Any nonzero stored value counts as enabled; SetEnabled writes 1 or 0.
        return getInt64AtColumnNamed("document_enabled") != 0;
    }

    public void SetEnabled(boolean enabled) {
        putInt64AtColumnNamed("document_enabled", enabled ? 1L : 0L);
    }

    public void SetProductId(long productId) {
        putInt64AtColumnNamed("product_id", productId);
    }

    /**
     * RCSectionConfig.CheckDocument sets this to one past the section's current maximum, and
     * RCSectionConfig.GetBooks orders rows by it.
     */
    public void SetSortIndex(long sortIndex) {
        putInt64AtColumnNamed("sort_index", sortIndex);
    }
}
