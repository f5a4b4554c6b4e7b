/*
 * Holds one library or store product for display, built either from a ProductInfo record or from a
 * JSON string out of a store feed. The two constructors fill different fields. The ProductInfo
 * path sets name, subtitle, a numeric price and the image link from its json. The JSON path also
 * sets product form, free and ownership flags, an image URL derived from id and form, and bundled
 * ids. Instances sort by product id, and form, ownership and bundle ids can be changed after
 * construction.
 */
package quabevio.melvovio.fragments.library.data;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.store.data.ProductFormEnum;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonValueConverter;
import unnamed.ProductInfo;

public class Element implements Comparable<Element>
{
    private long product_id;
    private String product_name;
    private String subtitle;
    private String list_price;
    private String img_link;

    /**
     * Filled only by the JSON constructor or setBundleIds; the ProductInfo constructor leaves it
     * null.
     */
    private List<Long> bundleIds;

    private boolean isAudio;

    private boolean isFree;
    private ProductFormEnum productForm;
    private boolean ownsProduct;

    //GET METHODS
    public long getProductId(){ return product_id; }
    public String getProductName(){ return product_name; }
    public String getSubtitle(){ return subtitle; }
    public String getListPrice(){ return list_price; }
    public String getImgLink(){ return img_link; } 
    public boolean isAudio() { return isAudio; }
    public boolean isFree() { return isFree; }
    public ProductFormEnum getProductForm() { return productForm; }
    public boolean ownsProduct() { return ownsProduct; }
    public List<Long> getBundleIds() {
        return bundleIds;
    }

    //SET METHODS
    public void setProductForm(ProductFormEnum form) {
        productForm = form;
    }
    public void setOwnsProduct(boolean ownsProduct) { this.ownsProduct = ownsProduct; }

    public void setBundleIds(List<Long> bundleIds) {
        this.bundleIds = bundleIds;
    }

    @Override
    public int compareTo(Element element)
    {
        // Orders by product id by narrowing the long difference to int, so ids 7 and 5 give 2, and
        // 5 and 7 give -2.
        long difference = this.getProductId() - element.getProductId();
        return (int)difference;
    }
    public Element( ProductInfo pi )
    {
        product_id = pi.GetProductId();
        product_name = pi.json != null ? pi.json.getString("product_name") : null;
        subtitle = pi.json != null ? pi.json.getString("subtitle") : null;
        // There are three price cases: -1 when the record has no json, 0 when json lacks
        // list_price, and otherwise the converted value. String.valueOf then gives text such as
        // "-1.0" or "0.0".
        double listPrice = pi.json != null ?
                pi.json.json.opt("list_price") != null ?
                        JsonValueConverter.toDouble(pi.json.json.opt("list_price")) : 0d : -1d;
        list_price = String.valueOf(listPrice);
        img_link = pi.json != null ? pi.json.getString("img_link") : null;
        // product type 2 is audio
        isAudio = pi.getProductType() == 2;
    }
    /**
     * If the text is not valid JSON or a NullPointerException occurs, the error is logged and
     * every field not yet assigned keeps its default of 0, null or false.
     */
    public Element(final String jsonItem) {
        try {
            JSONObject jsonObject = new JSONObject(jsonItem);
            product_id = Long.parseLong(jsonObject.optString("productId"));
            product_name = jsonObject.optString("title");
            subtitle = "";
            // optString yields an empty string when list_price is absent, so the price text is not
            // null here.
            list_price = "" + jsonObject.optString("list_price");

            String productForm = jsonObject.optString("productForm");
            ProductFormEnum productFormEnum = ProductFormEnum.Companion.getEnumFromProductFormString(productForm);
            this.productForm = productFormEnum;
            isAudio = productFormEnum == ProductFormEnum.AUDIO;

            // The image link is derived from the id and product form rather than read from the
            // JSON.
            String imageUrl = StoreUtils.requestBitmapUrlForProductForm(product_id, productFormEnum);
            img_link = imageUrl;

            isFree = jsonObject.optBoolean("isFree");
            ownsProduct = jsonObject.optBoolean("owns_product");
            bundleIds = parseBundleIds(jsonObject);

        } catch (NullPointerException | JSONException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list that may be empty but is never null. Entries that getLong cannot read are
     * dropped, so the result can be shorter than the array.
     */
    private static List<Long> parseBundleIds(JSONObject jsonObject) {
        ArrayList<Long> bundledIds = new ArrayList<>();
        Object entry = null;
        JSONArray array = jsonObject.optJSONArray("bundledIds");
        if (array == null || array.length() == 0) {
            return bundledIds;
        }
        for (int i = 0; i<array.length(); i++) {
            try {
                // entry is read first so the log line can show the raw value that getLong rejected;
                // bad entries are skipped and the loop goes on.
                entry = array.get(i);
                bundledIds.add(array.getLong(i));
            } catch (JSONException e) {
                CrashlyticsDelegate.Companion.log("Couldn't parse product id in store feed: " + entry);
                e.printStackTrace();
            }
        }
        return bundledIds;
    }
}
