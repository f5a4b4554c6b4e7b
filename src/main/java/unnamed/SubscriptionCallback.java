/*
 * One callback type that serves four interfaces. Each constructor fills the same three Object
 * slots and the long, and the matching entry point casts them back. invoke() merges extra
 * component links into a list and saves them, invoke(Object) handles the reply to adding products
 * to a subscription, execute runs an Uploader's private critical section, and handle prepares a
 * Crashlytics native session. Each entry point relies on the field types that its matching
 * construction supplies, and a wrong type fails with ClassCastException.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public final class SubscriptionCallback implements Deferred.DeferredHandler, SynchronizationGuard.CriticalSection, VoidAction, Callback {
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    /**
     * Holds a timestamp for the uploader path, the subscription id for the subscription path, and
     * a plain long for the other paths.
     */
    public final long timestampMillis;

    public SubscriptionCallback(Uploader primary, Iterable iterable, TransportContext context, long timestampMillis) {

        this.primary = primary;
        this.secondary = iterable;
        this.extra = context;
        this.timestampMillis = timestampMillis;
    }

    /**
     * The subscription record goes into secondary, the product-id string into primary, and the
     * subscription id into timestampMillis, which matches the casts in invoke(Object).
     */
    public SubscriptionCallback(SubscriptionRecord subscriptions, String str, long subscriptionId, Callback callback) {

        this.secondary = subscriptions;
        this.primary = str;
        this.timestampMillis = subscriptionId;
        this.extra = callback;
    }

    /**
     * The field types depend on the entry point. invoke() expects primary to be a BookSetManager,
     * secondary a ProductComponents and extra an ObjectList2 of ItemLink. handle expects two
     * Strings and a StaticSessionData.
     */
    public SubscriptionCallback(Object obj1, Object obj2, long timestampMillis, Object obj3) {

        this.primary = obj1;
        this.secondary = obj2;
        this.timestampMillis = timestampMillis;
        this.extra = obj3;
    }

    @Override
    public void invoke() {
        ProductComponents components = (ProductComponents) this.secondary;
        BookSetManager manager = (BookSetManager) this.primary;
        // If the component database cannot be opened, the method returns early and no changes are
        // applied.
        SqliteDataContext database = manager.openComponentDatabase(components, false);
        if (database == null) {
            return;
        }

        EntryIndex index = BookSetManager.loadComponents(timestampMillis, database);

        ObjectList2 objectList2 = new ObjectList2(ItemLink.class);
        ObjectList2 list2 = (ObjectList2) this.extra;

        for (ItemLink itemLink : (ArrayList<ItemLink>) list2.items) {
            long productId = itemLink.id;
            ComponentEntry entry = (ComponentEntry) index.getByKey(productId);
            // Only links whose product is marked as a default volume in the loaded index get
            // related components added.
            if (entry != null && entry.defaultVolume) {

                LazyValue s = ContentsBase.contentsSchema;
                LazyValue r = DefaultRecord.factory;

                // Finds other component products that cover the same book and chapter as this
                // product, excluding the product itself. The results are ordered by default_volume
                // descending and then by component_order ascending.
                String formatString = "select distinct %1$s from %2$s cb                                                         left join %3$s on %3$s.%4$s = cb.%1$s                                                         where exists (select id from %2$s where %1$s = %5$d and %6$s = cb.%6$s and %7$s = cb.%7$s)                                                         and %1$s <> %5$d order by %3$s.%8$s desc, %3$s.%9$s asc";
                // productId is written into the SQL text through %5$d as a long, rather than bound
                // as a parameter.
                String sql = String.format(formatString, "component_product_id", "component_books", "components", "product_id",
                        Long.valueOf(productId), "book", "chapter", "default_volume", "component_order");

                ObjectList2 entries = (ObjectList2) database.Query(sql, (BiFunction2) new ItemRowMapper(index));

                for (ItemLink o : (ArrayList<ItemLink>) entries.items) {
                    objectList2.addItem(o);
                }
            }
        }

        boolean itemSize = (objectList2.items.size() > 0);

        // The new links are appended only after the first loop has finished iterating list2. This
        // keeps list2 from changing during that iteration and puts the found links after the
        // original ones.
        for (ItemLink itemLink : (ArrayList<ItemLink>) objectList2.items) {
            list2.addItem(itemLink);
        }

        long product_id = components.product.GetObjectId();
        manager.applyComponentChanges(list2, product_id, database, itemSize);
        database.Close();

    }

    @Override
    public void invoke(Object obj) {
        HttpResponse response = (HttpResponse) obj;

        SubscriptionRecord c = (SubscriptionRecord) this.secondary;
        // The getClass() call only dereferences c, so a missing subscription record fails here
        // with NullPointerException.
        c.getClass();

        JsonObjectWrapper objectWrapper = ComparableObject.asType(response.getJson(), JsonObjectWrapper.class);

        boolean success;
        if (objectWrapper == null) {
            success = false;
        } else {
            success = objectWrapper.isBooleanValue("success");
        }
        String errorMessage;
        if (objectWrapper == null) {
            errorMessage = null;
        } else {
            errorMessage = objectWrapper.getString("reason");
        }
        // A missing or empty reason is replaced with a placeholder, so the error log line always
        // has reason text.
        if (errorMessage == null || errorMessage.length() == 0) {
            errorMessage = "<no reason given>";
        }


        if (!success) {

            otLogger logger = otLogger.Instance();
            Object[] messageArgs = new Object[3];
            messageArgs[0] = (String) this.primary;
            messageArgs[1] = Long.valueOf(this.timestampMillis);
            messageArgs[2] = errorMessage;
            // For example, a primary of "a,b", an id of 42 and a reason of "denied" log the line:
            // Failed to add product IDs a,b to subscription 42: denied.
            String formattedMessage = String.format("Failed to add product IDs %1$s to subscription %2$d: %3$s", messageArgs);
            logger.LogError(formattedMessage);

        } else {


            // On success the library is fetched again and the products are registered with DRM
            // before the callback receives its result.
            c.library.fetchLibrary(true, "otLibrarySubscription-AddProducts", null);

            DRMManager.getInstance().registerProducts(null, null);

        }

        // Result codes are 0 for success, 2 for a failure whose reason is "Subscription expired",
        // and 1 for any other failure. The == test is only a shortcut before the content
        // comparison.
        Integer result = !success && (errorMessage == "Subscription expired" || StringUtils.equals(errorMessage, "Subscription expired")) ? 2 : !success ? 1 : 0;

        Callback f = (Callback) this.extra;
        f.invoke(result);


    }


    /**
     * Runs with the Uploader, iterable and TransportContext from the first constructor, and wraps
     * every reflective failure in an IllegalStateException.
     */
    public Object execute() {
        TransportContext context = (TransportContext) this.extra;
        Iterable iterable = (Iterable) this.secondary;

        // The uploader's own critical section (record the failure, then the next call time), which
        // the library keeps private.
        try {
            // The name and the exact parameter types must match a method declared on Uploader;
            // otherwise NoSuchMethodException reaches the catch block.
            java.lang.reflect.Method section = Uploader.class.getDeclaredMethod("lambda$logAndUpdateState$4", Iterable.class, TransportContext.class, long.class);
            // This call is needed because the method is private; without it, invoke throws
            // IllegalAccessException.
            section.setAccessible(true);
            // An exception thrown inside the target method arrives wrapped in
            // InvocationTargetException, which is a ReflectiveOperationException, so it also
            // becomes an IllegalStateException.
            return section.invoke((Uploader) this.primary, iterable, context, this.timestampMillis);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gets the native component from the provider and prepares a session with the two stored
     * strings, the long and the StaticSessionData.
     */
    @Override
    public void handle(Provider provider) {
        ((CrashlyticsNativeComponent) provider.get()).prepareNativeSession((String) this.primary, (String) this.secondary, this.timestampMillis, (StaticSessionData) this.extra);
    }


}
