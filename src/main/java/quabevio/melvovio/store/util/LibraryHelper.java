/*
 * Answers whether store products are installed, owned or downloading. The installed and owned ids
 * are gathered into two sets once, when the lazily created singleton is built: from the library's
 * sorted documents and from the billing manager's owned SKUs. After that, the sets only grow,
 * through addInstalledProduct and addOwnsProduct. clearInstance drops the singleton, so the next
 * instance() call rebuilds both sets. Download state and in-app ownership are read fresh on each
 * call.
 */
package quabevio.melvovio.store.util;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ComparableObject;
import unnamed.DownloadManager2;
import unnamed.ElementList;
import unnamed.LibraryProduct;

public class LibraryHelper implements OTBridgeableObject {
    private static LibraryHelper instance = null;
    /**
     * These initializers run during the private constructor, so building the singleton walks the
     * library's documents twice, once for each set.
     */
    private final HashSet<Long> installedSet = GetAllInstalledProductIds();
    private final HashSet<Long> ownedSet = GetAllPurchasedDocuments();

    private final OTBridgeObject mBridge = new OTBridgeObject(this);

    public boolean isInstalled(ProductDetail detail) {
        if (detail == null) {
            return false;
        }
        return isInstalled(detail.getBundleIds(), detail.getProductId());
    }

    public boolean isInstalled(Product product) {
        if (product == null) {
            return false;
        }
        return isInstalled(product.getBundleIds(), product.getProductId());
    }

    public boolean isInstalled(Element element) {
        if (element == null) {
            return false;
        }
        return isInstalled(element.getBundleIds(), element.getProductId());
    }

    /**
     * With no bundle ids, the product's own id decides. Otherwise only the bundle ids are checked
     * and the product id is ignored. For bundle ids [5, 6] and installed set {5}, the result is
     * true after 5 and false after 6, and once false it stays false.
     */
    private boolean isInstalled(List<Long> bundleIds, Long productId) {
        boolean installed = true;

        if(bundleIds.size() == 0) {
            installed = installedSet.contains(productId);
        }

        // bundle check: a bundle counts as installed only when every product id in it is installed.
        for(Long id : bundleIds) {
            if(installed == true && installedSet.contains(id)) {
                installed = true;
            }
            else {
                installed = false;
            }
        }

        return installed;
    }

    private LibraryHelper() {}

    public static void clearInstance() {
        instance = null;
    }

    public static LibraryHelper instance() {
        if (instance == null) {
            instance = new LibraryHelper();
        }

        return instance;
    }


    public HashSet<Long> GetAllInstalledProductIds() {
        HashSet<Long> ids = new HashSet<>();

        otLibrary instance = otLibrary.getInstance();

        for (LibraryProduct product : (ArrayList<LibraryProduct>) instance.getSortedDocuments().items)
        {
            // Only products that report isAvailable count as installed.
            if (product != null && (product.isAvailable()))
            {
                ids.add(product.GetObjectId());
            }
        }

        return ids;
    }

    public HashSet<Long> GetAllPurchasedDocuments() {
        HashSet<Long> ids = new HashSet<>();
        ElementList purchasedProducts = new ElementList();
        otLibrary lib = otLibrary.getInstance();

        for (LibraryProduct product : (ArrayList<LibraryProduct>) lib.getSortedDocuments().items) {
            // A library product must be both visible and owned.
            if (product != null && product.isVisibleInLibrary() && product.ownsProduct()) {
                purchasedProducts.add(product);
            }
        }

        for (int i = 0; i < purchasedProducts.items.size(); i++) {
            LibraryProduct product = (LibraryProduct) purchasedProducts.getItem(i);
            ids.add(product.GetObjectId());
        }

        Set<String> skus = GooglePlayBillingManager.INSTANCE.ownedProducts();

        // Owned SKUs that are not subscriptions are also added as product ids. A SKU that is not a
        // decimal long is logged and skipped.
        for (String isProductASubscription : skus) {


            if (!GooglePlayBillingManager.INSTANCE.isProductASubscription(isProductASubscription)) {
                try {
                    ids.add(Long.parseLong(isProductASubscription));
                } catch (NumberFormatException e) {
                    CrashlyticsDelegate.Companion.log("Couldn't parse product id from item: " + isProductASubscription);
                    CrashlyticsDelegate.Companion.logException(e);
                    e.printStackTrace();
                }
            }

        }

        return ids;
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {

    }

    public void addInstalledProduct(long productId) {
        installedSet.add(productId);
    }

    public void addOwnsProduct(long productId) {
        ownedSet.add(productId);
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }


    public boolean isDownloading(long pid) {
        // Check to see if the item is downloading or waiting to download
        DownloadManager2 manager = DownloadManager2.getInstance();
        int status = manager.getDownloadState(pid);
        // Only these four download-state values count as downloading or waiting, and any other
        // state returns false.
        if (status == 7 || status == 10 || status == 2 || status == 4) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInAppPurchase(int pid) {
        // Ids below 100 return false without consulting the billing manager.
        if (pid < 100) {
            return false;
        }

        Set<String> items = GooglePlayBillingManager.INSTANCE.ownedProducts();
        // Ownership is matched by the id's decimal string among the owned SKUs.
        return items.contains(String.valueOf(pid));
    }

    /**
     * Reads the cached set, so purchases made after the singleton was built show up only through
     * addOwnsProduct or after clearInstance.
     */
    public boolean isOwned(long pid) {
        return ownedSet.contains(pid);
    }
}
