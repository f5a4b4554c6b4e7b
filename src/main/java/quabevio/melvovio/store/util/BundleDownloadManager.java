/*
 * Tracks which bundle products are downloading in one static list shared by Product and
 * ProductDetail objects. Only items whose isBundle() is true are added. Removing by product id
 * drops every entry with that id, whatever its type. Queries scan the list either by each entry's
 * own id or by the bundle ids it reports.
 */
package quabevio.melvovio.store.util;

import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public class BundleDownloadManager {
    private static final BundleDownloadManager ourInstance = new BundleDownloadManager();

    //Needs to be raw because ProductDetail and Product objects both need to be in there.
    private static List list = new ArrayList();

    public static BundleDownloadManager getInstance() {
        return ourInstance;
    }

    private BundleDownloadManager() {
    }

    /**
     * Adding the same bundle twice stores two entries, and one removal clears both because remove
     * filters by id.
     */
    public void addDownload(Product product) {
        if (product.isBundle()) {
            list.add(product);
        }
    }

    public void removeDownload(Product product) {
        if (product.isBundle()) {
            remove(product.getProductId());
        }
    }

    public void addDownload(ProductDetail product) {
        if (product.isBundle()) {
            list.add(product);
        }
    }

    public void removeDownload(ProductDetail product) {
        if (product.isBundle()) {
            remove(product.getProductId());
        }
    }

    /**
     * Only Product entries are compared, so this overload does not report a bundle that was added
     * as a ProductDetail. inDownloadingBundle checks both kinds.
     */
    public boolean isDownloading(Product product) {
        Product downloading;

        for (Object entry : list) {
            if (entry instanceof Product) {
                downloading = (Product)entry;
                if (downloading.getProductId() == product.getProductId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDownloading(ProductDetail product) {
        ProductDetail downloading;

        for (Object entry : list) {
            if (entry instanceof ProductDetail) {
                downloading = (ProductDetail) entry;
                if (downloading.getProductId() == product.getProductId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list without the matching ids and swaps it in, so the list being indexed is
     * never changed mid-loop.
     */
    private void remove(long productID) {
        ArrayList tempList = new ArrayList();

        ProductDetail productDetail;
        Product product;

        for (int i = 0; i < list.size(); i++) {
            Object entry = list.get(i);
            if (entry instanceof ProductDetail) {
                productDetail = (ProductDetail) entry;
                if (productDetail.getProductId() != productID) {
                    tempList.add(productDetail);
                }
            }
            else if (entry instanceof Product) {
                product = (Product) entry;
                if (product.getProductId() != productID) {
                    tempList.add(product);
                }
            }
        }
        list = tempList;
    }

    /**
     * For each tracked entry, adds the entry's own product id once for every time id appears among
     * its bundle ids. For example, entry 40 with bundle ids [7, 9] and entry 41 with [7] give [40,
     * 41] for id 7.
     */
    public List<Long> getDownloadingBundleIdsWithThisProductInThem(long id) {
        List<Long> ids = new ArrayList<>();
        ProductDetail productDetail;
        Product product;

        for (Object entry : list) {
            if (entry instanceof ProductDetail) {
                productDetail = (ProductDetail) entry;
                for (Long bundleId : productDetail.getBundleIds()) {
                    if (bundleId == id) {
                        ids.add(productDetail.getProductId());
                    }
                }
            }
            else if (entry instanceof Product) {
                product = (Product) entry;
                for (Long bundleId : product.getBundleIds()) {
                    if (bundleId == id) {
                        ids.add(product.getProductId());
                    }
                }
            }

        }

        return ids;
    }

    /**
     * Matches id against the product ids of tracked entries of either type, not against their
     * bundle ids.
     */
    public boolean inDownloadingBundle(long id) {
        ProductDetail productDetail;
        Product product;
        for (Object entry : list) {
            if (entry instanceof ProductDetail) {
                productDetail = (ProductDetail) entry;
                if (productDetail.getProductId() == id) {
                    return true;
                }

            }
            else if (entry instanceof Product) {
                product = (Product) entry;
                if (product.getProductId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

}
