/*
 * Models one store listing entry and the ways to build it. createFromJson reads a store JSON
 * entry, using the static helpers to turn ids, prices and author lists into stored types, and
 * derives the cover url from the product id and form. The other factories fill the same fields
 * from a WhatsIncludedProduct or a ProductDetail, or make the Restore Purchases marker. After
 * building, only title, subtitle, ourPrice and isAvailable change through setters, besides the
 * public productForm field.
 */
package quabevio.melvovio.store.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct;

/**
 * One product of a store listing (search, category, product set), as the store JSON's
 * "product_results" entries carry it.
 */
public class Product implements ILibraryProduct {
    private long productId;
    private String title;
    private String subtitle;
    /**
     * Public, unlike the other fields, so any code can reassign it without a setter.
     */
    public ProductFormEnum productForm;
    private String coverImageUrl;
    private String listPrice;
    private String ourPrice;
    private boolean isAvailable;
    private boolean free;
    private boolean ownsProduct;
    private boolean restorePurchasesItem;
    /**
     * Starts empty, so isBundle is false unless a factory supplies ids.
     */
    private List<Long> bundleIds = new ArrayList<>();
    private List<Long> textProductIds = new ArrayList<>();
    /**
     * Stays null unless createFromJson finds an "authors" array.
     */
    private List<String> authors;

    /**
     * Builds a product from one store JSON entry; returns null when the entry has no product id.
     */
    public static Product createFromJson(JSONObject json) {
        // The id is read as text and parsed, so "123", " 123 " and the number 123 all give 123. A
        // missing, blank or non-numeric value gives 0.
        long productId = longValueOf(json.optString("productId"));
        // A zero or negative id rejects the entry, so a caller building a list has to drop the
        // null.
        if (productId <= 0) {
            return null;
        }
        Product product = new Product();
        product.productId = productId;
        product.title = json.optString("title");
        // The null fallback keeps a missing subtitle null instead of an empty string.
        product.subtitle = json.optString("subtitle", null);
        product.productForm = ProductFormEnum.Companion.getEnumFromProductFormString(json.optString("productForm"));
        product.listPrice = price(json, "list_price");
        product.ourPrice = price(json, "our_price");
        product.isAvailable = json.optBoolean("is_available");
        product.free = json.optBoolean("isFree");
        product.ownsProduct = json.optBoolean("owns_product");
        product.restorePurchasesItem = json.optBoolean("restore_purchases");
        product.bundleIds = longList(json.optJSONArray("bundledIds"));
        product.textProductIds = longList(json.optJSONArray("textProductIds"));
        product.authors = authorNames(json.optJSONArray("authors"));
        // Sets and subsets use the stacked PNG cover, and every other form uses the single JPG;
        // for id 42, a book set gets 42_stack.png.
        String cover = (product.productForm == ProductFormEnum.BOOK_SET || product.productForm == ProductFormEnum.SUBSET)
                ? "https://cdn.bookshop.example/images/covers/%1$d_stack.png"
                : "https://cdn.bookshop.example/images/covers/%1$d.jpg";
        // Locale.US keeps the id in ASCII digits whatever the device locale.
        product.coverImageUrl = String.format(Locale.US, cover, productId);
        return product;
    }

    /**
     * The entry that closes a full listing: the list shows it as the Restore Purchases row.
     */
    public static Product createRestorePurchasesProduct() {
        // Only the flag is set, leaving id 0 and a null title and form, so code showing this row
        // has to check isRestorePurchasesItem before reading other fields.
        Product product = new Product();
        product.restorePurchasesItem = true;
        return product;
    }

    /**
     * Builds a listing entry from a product included in a set: its id, title and form, and the
     * cover URL of that form. Prices and flags stay unset.
     */
    public static Product createFromWhatsIncludedProduct(WhatsIncludedProduct included) {
        Product product = new Product();
        product.productId = included.getProductId();
        product.title = included.getTitle();
        product.productForm = included.getProductForm();
        // Uses the same cover rule as createFromJson, so an included product shows the cover a
        // listing would.
        String cover = (product.productForm == ProductFormEnum.BOOK_SET || product.productForm == ProductFormEnum.SUBSET)
                ? "https://cdn.bookshop.example/images/covers/%1$d_stack.png"
                : "https://cdn.bookshop.example/images/covers/%1$d.jpg";
        product.coverImageUrl = String.format(Locale.US, cover, product.productId);
        return product;
    }

    /**
     * Builds a listing entry from a product's full details: the same fields a store JSON entry
     * gives.
     */
    public static Product createFromProductDetail(ProductDetail detail) {
        // authors and restorePurchasesItem keep their defaults here, while bundleIds and
        // textProductIds take the detail's lists as returned.
        Product product = new Product();
        product.productId = detail.getProductId();
        product.title = detail.getTitle();
        product.subtitle = detail.getSubtitle();
        product.productForm = detail.getProductForm();
        product.coverImageUrl = detail.getCoverImageUrl();
        product.listPrice = detail.getListPrice();
        product.ourPrice = detail.getOurPrice();
        product.isAvailable = detail.getIsAvailable();
        product.free = detail.isFree();
        product.ownsProduct = detail.ownsProduct();
        product.bundleIds = detail.getBundleIds();
        product.textProductIds = detail.getTextProductIds();
        return product;
    }

    /**
     * optString already renders a number as text, so 4.99 gives "4.99". A missing key ends with
     * the empty string, since optDouble then gives NaN.
     */
    static String price(JSONObject json, String key) {
        String price = json.optString(key);
        if (price.equals("")) {
            double value = json.optDouble(key);
            if (!Double.isNaN(value)) {
                price = Double.toString(value);
            }
        }
        return price;
    }

    /**
     * The "authors" entries are objects with a "name", as in the product detail JSON; a listing
     * without them gives null.
     */
    static List<String> authorNames(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject author = array.optJSONObject(i);
            // Entries that are not objects, such as bare strings, are skipped rather than added as
            // empty names.
            if (author != null) {
                names.add(author.optString("name"));
            }
        }
        return names;
    }

    static List<Long> longList(JSONArray array) {
        List<Long> list = new ArrayList<>();
        // A missing array gives an empty list, never null, unlike authorNames.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each entry is parsed like the product id, so an unparsable entry becomes 0
                // instead of being dropped: ["7","x"] gives [7, 0].
                list.add(longValueOf(array.optString(i)));
            }
        }
        return list;
    }

    static long longValueOf(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public long getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ProductFormEnum getProductForm() {
        return productForm;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getOurPrice() {
        return ourPrice;
    }

    public void setOurPrice(String ourPrice) {
        this.ourPrice = ourPrice;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean isFree() {
        return free;
    }

    public boolean ownsProduct() {
        return ownsProduct;
    }

    /**
     * Returns the same field as ownsProduct().
     */
    public boolean isOwnsProduct() {
        return ownsProduct;
    }

    public boolean isRestorePurchasesItem() {
        return restorePurchasesItem;
    }

    public boolean isAudio() {
        // False when productForm is null, as it is for the Restore Purchases entry.
        return productForm == ProductFormEnum.AUDIO;
    }

    public List<Long> getBundleIds() {
        return bundleIds;
    }

    /**
     * A bundle is a product that stands for the products it bundles.
     */
    public boolean isBundle() {
        // The null check matters because createFromProductDetail takes the list from ProductDetail
        // without checking it.
        return bundleIds != null && !bundleIds.isEmpty();
    }

    public List<Long> getTextProductIds() {
        return textProductIds;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
