/*
 * Fetches store data over blocking POST requests, turns the JSON answers into product,
 * product-detail and category objects, and keeps the store's format filter in default shared
 * preferences. The request methods build a URL and a form body and send them synchronously. When
 * the answer is a product_set_arr wrapper, they unwrap it to its first section, then hand each
 * product_results entry to Product.createFromJson or each detail object to parseProductDetail.
 * parseProductDetail fills a ProductDetail field by field, cleans its HTML description through an
 * XML parse that drops mobile_hide elements, and derives cover image URLs from the product id and
 * form. The updatePrices methods then overlay prices from the price tracker's cache, and
 * getFilteredList narrows lists by the stored filter, whose changes setAudioFilter announces on
 * the event bus.
 */
package quabevio.melvovio.store.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.events.StoreAudioFilterChanged;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Feature;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.store.data.ProductFormEnum;
import quabevio.melvovio.store.data.RelatedProduct;
import quabevio.melvovio.store.data.WhatsIncludedProduct;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import unnamed.ApiClient;
import unnamed.MelvoVioAuthHeaders;
import unnamed.CancelToken;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.ObjectList2;
import unnamed.ShapePathAndStringHelpers;
import unnamed.StringFormatHelper;
import unnamed.UrlBuilder2;

/**
 * Has only static members, and every static field is a final constant, so the only state the
 * methods share is the stored filter preference and the price tracker singleton.
 */
public class StoreUtils {

    /**
     * Preference key for the filter int. getAudioFilter reads it and setAudioFilter writes it,
     * both through the default shared preferences.
     */
    private static final String AUDIO_FILTER_KEY = "StoreUtils_AUDIO_FILTER_KEY";

    /**
     * The three filter values that setAudioFilter accepts. getFilteredList and requestContent
     * switch on them, and 6 is returned when nothing has been stored yet.
     */
    public static final int BOOKS = 4;
    public static final int AUDIO = 5;
    public static final int ALL_PRODUCT_FORMS_TYPES = 6;

    /**
     * Accepts an optional sign, at least one digit, an optional fraction and an optional exponent.
     * "12.99", "-3" and "1e3" match; ".5" and "1,299.00" do not. showStrikeoutPrice requires the
     * match to cover the whole string.
     */
    private static final String regex = "[+-]?[0-9]+(\\.[0-9]+)?([Ee][+-]?[0-9]+)?";
    private static final Pattern pattern = Pattern.compile(regex);

    /**
     * Malformed JSON is logged and gives null; valid JSON goes on to the object overload.
     */
    @WorkerThread
    public static ProductDetail parseProductDetail(String jsonString, boolean isAudioWithText) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return parseProductDetail(json, isAudioWithText);
        } catch (JSONException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sentinel meaning no caller-supplied id, so the cover URL falls back to the productId read
     * from the JSON.
     */
    private static final int NO_PRODUCT_ID = -1;

    /**
     * Passes the sentinel, so the cover image URL is built from the productId field of the JSON
     * itself.
     */
    @WorkerThread
    public static ProductDetail parseProductDetail(JSONObject json, boolean isAudioWithText) {
        return parseProductDetail(json, isAudioWithText, NO_PRODUCT_ID);
    }

    /**
     * Builds a ProductDetail from one product object. Most keys are optional and fall back to
     * empty strings, false, 0 or empty lists. A missing "description", a non-object author entry,
     * or a non-numeric inSubscriptionIds entry throws JSONException, which makes the whole call
     * return null.
     */
    @WorkerThread
    public static ProductDetail parseProductDetail(JSONObject json, boolean isAudioWithText, long productId) {
        try {
            ProductDetail productDetail = new ProductDetail();
            // unescapeHtml4 turns entities such as "&amp;" back into "&" before the title is shown
            // as plain text.
            productDetail.setTitle(StringEscapeUtils.unescapeHtml4(json.optString("title")));
            productDetail.setSubtitle(json.optString("subtitle", null));
            productDetail.setSampleUrl(json.optString("sample_url"));

            String productFormString = json.optString("productForm");
            ProductFormEnum pfEnum = ProductFormEnum.Companion.getEnumFromProductFormString(productFormString);
            productDetail.setProductForm(pfEnum);

            // Only the AUDIO form counts as audio here, and getFilteredList's AUDIO case later
            // relies on this flag.
            productDetail.setAudio(pfEnum == ProductFormEnum.AUDIO);

            // Only editionType "UBR", in any letter case, marks the edition unabridged. A missing
            // editionType gives "", so it is treated as abridged.
            productDetail.setAbridged(!json.optString("editionType").equalsIgnoreCase("UBR"));

            // optString gives "" when the key is absent. The numeric read is then tried, and NaN
            // means there is still no value, so the string stays empty.
            String listPrice = json.optString("list_price");
            if (listPrice.equals("")) {
                double listPriceDouble = json.optDouble("list_price");
                if (!Double.isNaN(listPriceDouble)) {
                    listPrice = Double.toString(listPriceDouble);
                }
            }
            // The "$" prefix is always added, so a missing list price becomes just "$", and
            // "12.99" becomes "$12.99". showStrikeoutPrice strips the sign again before parsing.
            productDetail.setListPrice("$" + listPrice);

            String ourPrice = json.optString("our_price");
            if (ourPrice.equals("")) {
                double ourPriceDouble = json.optDouble("our_price");
                if (!Double.isNaN(ourPriceDouble)) {
                    ourPrice = Double.toString(ourPriceDouble);
                }
            }
            // Unlike the list price, our price gets no "$" prefix. The updatePrices methods may
            // later replace it with a price string from the tracker's cache.
            productDetail.setOurPrice(ourPrice);

            productDetail.setIsAvailable(json.optBoolean("is_available"));
            // The ids go through longValueOf, so an absent key, a JSON null (which optString
            // renders as "null") or a non-numeric string all become 0.
            productDetail.setProductId(longValueOf(json.optString("productId")));
            productDetail.setAudioDuration(longValueOf(json.optString("audioDuration")));
            productDetail.setPreferredAudioRelation(longValueOf(json.optString("preferredAudioRelation")));

            // "description" holds HTML; hidden mobile sections are stripped before rendering
            productDetail.setDescription(parseHtmlDescription(json.getString("description")));

            productDetail.setOwnsProduct(json.optBoolean("owns_product"));

            // The publisher is set only when the object exists and its name is not JSON null;
            // otherwise it keeps whatever ProductDetail starts with.
            JSONObject publisher = json.optJSONObject("publisher");
            if (publisher != null) {
                if (!publisher.isNull("name")) {
                    productDetail.setPublisher(StringEscapeUtils.unescapeHtml4(publisher.optString("name")));
                }
            }

            // Authors are set only when the array exists, while narrators below always receive a
            // list, which may be empty.
            ArrayList<String> authors = new ArrayList<>();
            JSONArray authors_jsonArr = json.optJSONArray("authors");
            if (authors_jsonArr != null) {
                for (int i = 0; i < authors_jsonArr.length(); i++) {
                    final JSONObject author = authors_jsonArr.getJSONObject(i);
                    authors.add(StringEscapeUtils.unescapeHtml4(author.optString("name")));
                }
                productDetail.setAuthors(authors);
            }

            ArrayList<String> narrators = new ArrayList<>();
            JSONArray narrators_jsonArr = json.optJSONArray("narrators");
            if (narrators_jsonArr != null) {
                for (int i = 0; i < narrators_jsonArr.length(); i++) {
                    final JSONObject narrator = narrators_jsonArr.getJSONObject(i);
                    narrators.add(StringEscapeUtils.unescapeHtml4(narrator.optString("name")));
                }
            }
            productDetail.setNarrators(narrators);

            // Each entry is read with optString, so a bad entry yields "" and longValueOf stores 0
            // in its place rather than skipping it.
            ArrayList<Long> linkedTextIdList = new ArrayList<>();
            JSONArray textProductIds_jsonArr = json.optJSONArray("textProductIds");
            if (textProductIds_jsonArr != null) {
                for (int i = 0; i < textProductIds_jsonArr.length(); i++) {
                    String productIdStr = textProductIds_jsonArr.optString(i);
                    linkedTextIdList.add(longValueOf(productIdStr));
                }
            }
            productDetail.setTextProductIds(linkedTextIdList);

            ArrayList<Long> linkedAudioIdList = new ArrayList<>();
            JSONArray audioProductIds_jsonArr = json.optJSONArray("audioProductIds");
            if (audioProductIds_jsonArr != null) {
                for (int i = 0; i < audioProductIds_jsonArr.length(); i++) {
                    // getString is used here, where the text list above uses optString; each
                    // string still passes through longValueOf, so bad ids become 0.
                    String productIdStr = audioProductIds_jsonArr.getString(i);
                    linkedAudioIdList.add(longValueOf(productIdStr));
                }
            }
            productDetail.setAudioProductIds(linkedAudioIdList);

            // A non-numeric bookSetId is ignored silently, leaving the parent set unset rather
            // than 0.
            String parentSetIdStr = json.optString("bookSetId");
            if (!parentSetIdStr.equals("")) {
                try {
                    long parentSetId = Long.parseLong(parentSetIdStr);
                    productDetail.setParentBookSet(parentSetId);
                } catch (NumberFormatException ignored) {
                }
            }

            // bookSetVolumes is an object keyed by the volume's set number. An entry is kept only
            // if its key parses as an int and it has a non-zero product_id and a non-empty volume
            // title. Every kept volume is typed E_TEXT.
            JSONObject whatsIncluded = json.optJSONObject("bookSetVolumes");
            if (whatsIncluded != null) {
                ArrayList<WhatsIncludedProduct> includedList = new ArrayList<>();

                Iterator<String> it = whatsIncluded.keys();

                while (it.hasNext()) {
                    try {
                        final String level = it.next();
                        JSONObject volume = whatsIncluded.optJSONObject(level);

                        if (volume != null) {
                            long productId2 = volume.optLong("product_id");
                            // A non-numeric key throws here, and the inner catch drops just that
                            // volume.
                            int SetId = Integer.parseInt(level);
                            String title = volume.optString("volume");

                            if (productId2 != 0 && !title.equals("")) {
                                includedList.add(new WhatsIncludedProduct(productId2, SetId, StringEscapeUtils.unescapeHtml4(title), ProductFormEnum.E_TEXT));
                            }
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }

                productDetail.setIncluded(includedList);
            }

            // Only the number of available upgrades is kept, not their contents.
            JSONArray upgradesAvailableArray = json.optJSONArray("bookSetUpgradesAvailable");
            if (upgradesAvailableArray != null) {
                productDetail.setUpgradesAvailable(upgradesAvailableArray.length());
            }



            // Related sets need a non-zero product_id, a title and a non-zero volume_count. All of
            // them are typed SUBSET, so their cover URL uses the stacked image form.
            JSONArray jsonsRelatedSets = json.optJSONArray("relatedSets");

            if (jsonsRelatedSets != null) {

                ArrayList<RelatedProduct> relatedProducts = new ArrayList<>();

                for (int i = 0; i < jsonsRelatedSets.length(); i++) {
                    JSONObject jsonRelatedProduct = jsonsRelatedSets.optJSONObject(i);

                    if (jsonRelatedProduct != null) {
                        long productId2 = jsonRelatedProduct.optLong("product_id");
                        String title = jsonRelatedProduct.optString("title");
                        int volumeCount = jsonRelatedProduct.optInt("volume_count");

                        if (productId2 != 0 && !title.equals("") && volumeCount != 0) {

                            ProductFormEnum relatedProductForm = ProductFormEnum.SUBSET;
                            String coverImgUrl = requestBitmapUrlForProductForm(productId2, relatedProductForm);
                            relatedProducts.add(new RelatedProduct(productId2, StringEscapeUtils.unescapeHtml4(title), volumeCount, relatedProductForm, coverImgUrl));
                        }
                    }
                }

                productDetail.setRelated(relatedProducts);
            }

            // A caller-supplied id wins over the parsed one. requestProductDetail passes the id it
            // asked for, so the cover still matches even when the answer's productId is missing
            // and parsed as 0.
            String url = requestBitmapUrlForProductForm(productId != NO_PRODUCT_ID ? productId : productDetail.getProductId(), pfEnum);
            productDetail.setCoverImageUrl(url);

            ArrayList<Feature> featuresList = new ArrayList<>();
            // Each key must parse as an int. A non-numeric key throws NumberFormatException, which
            // the outer catch does not handle, so it reaches the caller.
            JSONObject jsonFeaturesObject = json.optJSONObject("features");

            if (jsonFeaturesObject != null) {
                Iterator<String> it = jsonFeaturesObject.keys();

                while (it.hasNext()) {
                    final String level = it.next();
                    JSONObject jsonFeature = jsonFeaturesObject.getJSONObject(level);
                    featuresList.add(Feature.createFeatureFromJson(Integer.parseInt(level), jsonFeature));
                    // Removing through the keys iterator consumes each entry of the features
                    // object, so the caller's JSON no longer holds those features once parsing is
                    // done.
                    it.remove();
                }
            }

            productDetail.setFeatures(featuresList);

            ArrayList<Long> bundleIdList = new ArrayList<>();
            JSONArray bundledIds_jsonArr = json.optJSONArray("bundledIds");
            if (bundledIds_jsonArr != null) {
                for (int i = 0; i < bundledIds_jsonArr.length(); i++) {
                    // As with the other id lists, an unparsable id turns into a 0 entry.
                    String bundleProductIdStr = bundledIds_jsonArr.getString(i);
                    bundleIdList.add(longValueOf(bundleProductIdStr));
                }
            }
            productDetail.setBundleIds(bundleIdList);

            productDetail.setFree(json.optBoolean("isFree"));


            ArrayList<Element> suggestedList = new ArrayList<>();
            JSONArray suggestedArr = json.optJSONArray("recommended");

            if (suggestedArr != null) {
                for (int i = 0; i < suggestedArr.length(); i++) {
                    // Each recommendation is kept as the raw string given to Element.
                    suggestedList.add(new Element(suggestedArr.getString(i)));
                }
            }

            productDetail.setRecommended(suggestedList);

            ArrayList<Long> subscriptionIdList = new ArrayList<>();
            JSONArray subscriptionProductIds_jsonArr = json.optJSONArray("inSubscriptionIds");
            if (subscriptionProductIds_jsonArr != null) {
                for (int i = 0; i < subscriptionProductIds_jsonArr.length(); i++) {
                    // getLong accepts numbers and numeric strings; anything else throws
                    // JSONException and the whole detail becomes null.
                    subscriptionIdList.add(subscriptionProductIds_jsonArr.getLong(i));
                }
            }

            productDetail.setInSubscriptionIds(subscriptionIdList);

            return productDetail;

        } catch (NullPointerException | JSONException e) {
            // Any failure discards the partly built detail; callers receive null rather than a
            // half-filled object.
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null or empty id list returns an empty list at once, with no network call; otherwise the
     * ids are copied into an ObjectList2 for the overload that sends the request.
     */
    public static List<Product> requestProductInformationBatchRequest(List<Long> productIdList) {
        if (productIdList != null && !productIdList.isEmpty()) {
            ObjectList2 list = new ObjectList2(Long.class);
            for (Long productId : productIdList) {
                list.addItem(productId);
            }
            return requestProductInformationBatchRequest(list);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only products with a cached price are changed; the others keep the price they were parsed
     * with.
     */
    public static void updatePrices(LinkedHashMap<Long, quabevio.melvovio.store.data.Product> productMap) {
        for (quabevio.melvovio.store.data.Product product : productMap.values()) {
            String price = AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupCachedPrice(product.getProductId());
            if(price != null) {
                product.setOurPrice(price);
            }
        }
    }
    /**
     * One bulk lookup covers all ids. Products still missing a price get the localized buy label
     * in place of a price, while the tracker requests the missing ones.
     */
    public static void updatePricesAndRequestMissing(Context context, List<quabevio.melvovio.store.data.Product> allProductsList) {
        List<Long> ourPriceRequestList = allProductsList.stream()
                .map(quabevio.melvovio.store.data.Product::getProductId)
                .collect(Collectors.toList());
        
        Map<Long, String> priceMap = AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupCachedPricesAndRequestMissing(ourPriceRequestList);
        for (quabevio.melvovio.store.data.Product product : allProductsList) {
            String gapiOurPrice = priceMap.get(product.getProductId());
            if (gapiOurPrice != null) {
                product.setOurPrice(gapiOurPrice);
            }else{
                product.setOurPrice(context.getResources().getString(R.string.library_item_buy));
            }
        }
    }


    public static void updatePrices(List<quabevio.melvovio.store.data.Product> productList) {
        for (quabevio.melvovio.store.data.Product product : productList) {
            String price = AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupCachedPrice(product.getProductId());
            if(price != null) {
                product.setOurPrice(price);
            }

        }
    }
    /**
     * Leaves the detail's parsed price in place when the cache has nothing.
     */
    public static void updatePrices(ProductDetail detailItem) {
        String price = AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupCachedPrice(detailItem.getProductId());
        if (price != null) {
            detailItem.setOurPrice(price);
        }
    }

    /**
     * On a cache miss, the buy label is shown at once and a lookup is started for this single id.
     * This method does not write the fetched price back into the detail.
     */
    public static void updatePricesAndRequestMissing(Context context, ProductDetail detailItem) {
        String price = AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupCachedPrice(detailItem.getProductId());
        if (price != null) {
            detailItem.setOurPrice(price);
        } else {
            detailItem.setOurPrice(context.getResources().getString(R.string.library_item_buy));
            List<Long> productIdList = new ArrayList<>();
            productIdList.add(detailItem.getProductId());
            AmazonAndGooglePlayPriceTracker.Companion.getInstance().lookupPricesForProductIds(productIdList);
        }
    }

    /**
     * Truncates the width divided by one cover width. For example, if 120 dp converts to 360 px on
     * a phone, a width of 1080 px gives 3 columns and 1000 px gives 2.77, cut to 2. A width
     * smaller than one cover gives 0.
     */
    public static int computeColumns(int storeFragmentWidth) {
        int columnCount;
        final int widthOfColumnPx;

        int coverWidth = UIUtils.isTablet() ? (int) UIUtils.convertDpToPixels(170f) : (int) UIUtils.convertDpToPixels(120f);
        widthOfColumnPx = coverWidth;

        float numColumnsFloat = (float) storeFragmentWidth / (float) widthOfColumnPx;
        columnCount = (int) numColumnsFloat;

        return columnCount;
    }

    /**
     * Serializes the DOM back to markup. If the transform fails, it falls back to the document's
     * toString, which is not guaranteed to be markup.
     */
    private static String docToString(Document document) {
        String output;
        try {
            StringWriter stringWriter = new StringWriter();
            DOMSource domSource = new DOMSource(document);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(domSource, new StreamResult(stringWriter));
            output = stringWriter.toString();
        } catch (Exception e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            output = document.toString();
        }
        return output;
    }

    /**
     * With no stored value, all product forms are shown.
     */
    public static int getAudioFilter(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(AUDIO_FILTER_KEY, ALL_PRODUCT_FORMS_TYPES);
    }

    /**
     * Returns a new list for BOOKS and AUDIO. For ALL_PRODUCT_FORMS_TYPES it returns the caller's
     * own list, not a copy. A stored value outside the three cases yields an empty list.
     */
    public static List<quabevio.melvovio.store.data.Product> getFilteredList(Context context, List<quabevio.melvovio.store.data.Product> newList) {
        List<quabevio.melvovio.store.data.Product> gradNewList = new ArrayList<>();
        int currentFilter = StoreUtils.getAudioFilter(context);

        switch (currentFilter) {
            case BOOKS:
                for (quabevio.melvovio.store.data.Product storeProduct : newList) {
                    // Restore-purchases items survive every filter. The condition groups as (form
                    // known and is a book) or restore item.
                    if ((storeProduct.getProductForm() != null && ProductFormEnum.Companion.isBook(storeProduct.getProductForm()) || storeProduct.isRestorePurchasesItem())) {
                        gradNewList.add(storeProduct);
                    }
                }
                break;
            
            case AUDIO:
                for (quabevio.melvovio.store.data.Product storeProduct : newList) {
                    if (storeProduct.isAudio() || storeProduct.isRestorePurchasesItem()) {
                        gradNewList.add(storeProduct);
                    }
                }
                break;
            
            case ALL_PRODUCT_FORMS_TYPES:
                gradNewList = newList;
                break;
            
        }

        return gradNewList;
    }

    /**
     * Converts id strings, turning null, "", or the text "null" (any case) into 0 without logging.
     * A parse failure such as "12a" is logged and also gives 0, while "123" gives 123.
     */
    private static long longValueOf(String nString) {
        try {
            if (nString != null) {
                if (!nString.equalsIgnoreCase("null") && !nString.equalsIgnoreCase("")) {
                    return Long.parseLong(nString);
                }
            }
        } catch (NumberFormatException e) {
            CrashlyticsDelegate.Companion.log("Couldn't format string to number: " + nString);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Strips hidden mobile sections and renders the rest as a Spanned. If the text cannot be
     * parsed as XML, the raw description is rendered instead.
     */
    private static Spanned parseHtmlDescription(String description) {
        // XML needs a single root element, so fragments like "<p>a</p><p>b</p>" are wrapped in one
        // html element before parsing.
        String htmlDescripiton = ShapePathAndStringHelpers.concatThreeStrings("<html>", description, "</html>");
        try {
            // The parser is a strict XML parser. Unclosed tags such as a bare <br>, or named
            // entities XML does not define, throw SAXException and lead to the raw fallback.
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new ByteArrayInputStream(htmlDescripiton.toString().getBytes(StandardCharsets.UTF_8)));
            removeHideMobile(doc.getDocumentElement());
            description = docToString(doc);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            CrashlyticsDelegate.Companion.log("trying to parse: " + htmlDescripiton.toString());
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }

        // Uses the cleaned markup on success and the original description on failure.
        return Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * All ids go into one comma-joined path segment. On a JSON failure, the products parsed before
     * the failing entry are still returned.
     */
    public static List<Product> requestProductInformationBatchRequest(ObjectList2 productIdList) {
        List<Product> productList = new ArrayList<>();

        String url = UrlBuilder2.buildUrl("www.", "bookshop.example", "/store/br5/app/json/store/", "product_set/", TextUtils.join(",", productIdList.items));
        FormBodyBuilder builder = new FormBodyBuilder(true);
        // addStringParam takes the value first and the key second in every call here. page_size
        // equals the number of ids so the whole batch fits on one page.
        builder.addStringParam(String.valueOf(productIdList.items.size()), "page_size");

        ApiClient client = new ApiClient();
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(builder);

        String jsonString = client.sendSync(request, CancelToken.INSTANCE).readString();

        try {
            JSONObject json = new JSONObject(jsonString);

            // A product_set_arr answer wraps its data in sections, and only the first section is
            // read; an empty sections array leaves the top-level object in use.
            if ("product_set_arr".equalsIgnoreCase(json.optString("$type"))
                    && json.optJSONArray("sections") != null) {
                JSONArray sections_jsonArr = json.optJSONArray("sections");
                if (sections_jsonArr != null && sections_jsonArr.length() > 0) {
                    json = sections_jsonArr.getJSONObject(0);
                }
            }

            productList = new ArrayList<>();

            JSONArray productResults_jsonArr = json.optJSONArray("product_results");
            if (productResults_jsonArr != null) {
                for (int i = 0; i < productResults_jsonArr.length(); i++) {
                    Product product = Product.createFromJson((productResults_jsonArr.getJSONObject(i)));

                    // Entries that Product.createFromJson rejects with null are skipped; titles
                    // are unescaped as in parseProductDetail.
                    if (product != null) {
                        product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
                        productList.add(product);
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return productList;
    }


    /**
     * Formats the id into the standard jpg cover path; for example, id 42 gives a file named
     * 42.jpg.
     */
    public static String requestStandardBitmapUrl(long productId) {

        final String stdBitmapUrl = "https://cdn.bookshop.example/images/covers/%1$d.jpg";
        String url = String.format(Locale.getDefault(), stdBitmapUrl, productId);
        return (url);
    }
    /**
     * Copies a query string into form parameters. Leading '?' characters are stripped, the string
     * is split on both '&' and '=', and pairs are added only when the piece count is even.
     * "a=1&b=2" adds a and b. "a=1&b" adds nothing, and so does "a=1&b=", because split drops
     * trailing empty pieces. Null or "" leave the builder unchanged.
     */
    private static FormBodyBuilder populateWithUrlParams(FormBodyBuilder builder, String urlOptionsPre) {
        if (urlOptionsPre != null) {
            final String urlOptions = StringUtils.stripStart(urlOptionsPre, "?");
            String[] params = urlOptions.split("[&=]");
            int numParams = params.length;
            if (numParams > 0 && numParams % 2 == 0) {
                for (int i = 0; i <= numParams - 2; i+=2) {

                    try {
                        String key = params[i];
                        String value = params[i + 1];
                        builder.addStringParam(value, key);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return builder;
    }

 /**
  * Removes any element whose class attribute is exactly "mobile_hide", together with its subtree;
  * a class list such as "x mobile_hide" does not match. Text and other non-element nodes return
  * null attributes, and the resulting NullPointerException is swallowed so their children are
  * still visited.
  */
 private static void removeHideMobile(Node node) {
        boolean removed = false;
        try {
            NamedNodeMap attrs = node.getAttributes();

            for (int i = 0; i < attrs.getLength(); i++) {
                final String name = attrs.item(i).getNodeName();

                if (name.equals("class")) {
                    final String value = attrs.getNamedItem(name).getNodeValue();
                    if (value.equals("mobile_hide")) {
                        Node parent = node.getParentNode();
                        // A matching node with no parent stays in the tree, and its children are
                        // then searched.
                        if (parent != null) {
                            parent.removeChild(node);
                            removed = true;
                        }
                        break;
                    }
                }
            }

        } catch (NullPointerException ignored) {
        }

        // A removed node's children are not visited, because they left with it.
        if (!removed) {
            // walk backwards so removing a child does not skip its next sibling
            for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                Node n = node.getChildNodes().item(i);
                removeHideMobile(n);
            }
        }
    }

    /**
     * Blocks on the network and returns null on a bad URL, an I/O failure, or data BitmapFactory
     * cannot decode.
     */
    public static Bitmap requestBitmap(String urlString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            CrashlyticsDelegate.Companion.log("Couldn't create URL from string: " + urlString);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap requestBitmapForProductForm(long productId, ProductFormEnum productForm) {
        String urlString;

        final String stackedBitmapUrl = "https://cdn.bookshop.example/images/covers/%1$d_stack.png";
        final String stdBitmapUrl = "https://cdn.bookshop.example/images/covers/%1$d.jpg";

        // Book sets and subsets use the stacked png cover; every other form, including null, uses
        // the plain jpg.
        if (productForm == ProductFormEnum.BOOK_SET || productForm == ProductFormEnum.SUBSET) { // book set or subset
            urlString = stackedBitmapUrl;
        } else {
            urlString = stdBitmapUrl;
        }

        final String url = String.format(Locale.getDefault(), urlString, productId);

        return requestBitmap(url);
    }

    /**
     * Same choice of cover path as requestBitmapForProductForm, but returns the URL instead of
     * downloading it; parseProductDetail uses this to fill cover URLs.
     */
    public static String requestBitmapUrlForProductForm(long productId, ProductFormEnum productForm) {
        String urlString;

        final String stackedBitmapUrl = "https://cdn.bookshop.example/images/covers/%1$d_stack.png";
        final String stdBitmapUrl = "https://cdn.bookshop.example/images/covers/%1$d.jpg";

        if (productForm == ProductFormEnum.BOOK_SET || productForm == ProductFormEnum.SUBSET) { // book set or subset
            urlString = stackedBitmapUrl;
        } else {
            urlString = stdBitmapUrl;
        }

        return String.format(Locale.getDefault(), urlString, productId);
    }

    @WorkerThread
    public static CategoryResult requestContent(String url, boolean isEmptySearch, String urlOptionsPre) {
        List<quabevio.melvovio.store.data.Product> productList = new ArrayList<>();
        List<quabevio.melvovio.store.data.Product> paidList = new ArrayList<>();
        List<quabevio.melvovio.store.data.Product> morePaidList = new ArrayList<>();
        String title = null;
        List<String> pages = new ArrayList<>();


        FormBodyBuilder builder = new FormBodyBuilder(true);
        // Only an empty search sends a productForms filter, taken from the stored preference;
        // otherwise the form filter is whatever the URL options carry.
        if (isEmptySearch) {
            int audioFilter = StoreUtils.getAudioFilter(ActivityManager.Instance().GetAsQuabeVioMainActivity());
            switch (audioFilter) {
                case StoreUtils.BOOKS:
                    builder.addStringParam(ProductFormEnum.E_TEXT.getType(), PRODUCT_FORM);
                    break;
                case StoreUtils.AUDIO:
                    builder.addStringParam(ProductFormEnum.AUDIO.getType(), PRODUCT_FORM);
                    break;
                case StoreUtils.ALL_PRODUCT_FORMS_TYPES:
                    // The all-forms filter sends four form types, comma-joined.
                    builder.addStringParam(ProductFormEnum.E_TEXT.getType() + "," +
                            ProductFormEnum.AUDIO.getType() + "," + ProductFormEnum.FEATURE.getType() + "," + ProductFormEnum.VIDEO.getType(), PRODUCT_FORM);
                    break;
                default:
                    break;
            }
        }

        // URL options are added after the form filter, so both end up in the same POST body.
        builder = populateWithUrlParams(builder, urlOptionsPre);


        ApiClient client = new ApiClient();
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(builder);

        String jsonString = client.sendSync( request, CancelToken.INSTANCE).readString();

        try {
            JSONObject json = new JSONObject(jsonString);

            if ("product_set_arr".equalsIgnoreCase(json.optString("$type"))
                    && json.optJSONArray("sections") != null) {
                JSONArray sections_jsonArr = json.optJSONArray("sections");
                if (sections_jsonArr != null && sections_jsonArr.length() > 0) {
                    json = sections_jsonArr.getJSONObject(0);
                }
            }

            title = json.optString("title");

            JSONArray pages_jsonArr = json.optJSONArray("pages");
            if (pages_jsonArr != null) {
                for (int i = 0; i < pages_jsonArr.length(); i++) {
                    pages.add(pages_jsonArr.getString(i));
                }
            }

            productList = new ArrayList<>();

            JSONArray productResults_jsonArr = json.optJSONArray("product_results");
            if (productResults_jsonArr != null) {
                for (int i = 0; i < productResults_jsonArr.length(); i++) {
                    quabevio.melvovio.store.data.Product product = Product.createFromJson((productResults_jsonArr.getJSONObject(i)));

                    if (product != null) {
                        product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
                        productList.add(product);
                    }
                }
            }

            paidList = new ArrayList<>();

            JSONArray paidProductResults_jsonArr = json.optJSONArray("paid");
            if (paidProductResults_jsonArr != null) {
                for (int i = 0; i < paidProductResults_jsonArr.length(); i++) {
                    quabevio.melvovio.store.data.Product product = Product.createFromJson((paidProductResults_jsonArr.getJSONObject(i)));

                    if (product != null) {
                        product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
                        paidList.add(product);
                    }
                }
            }

            morePaidList = new ArrayList<>();

            JSONArray morePaidProductResults_jsonArr = json.optJSONArray("more_paid");
            if (morePaidProductResults_jsonArr != null) {
                for (int i = 0; i < morePaidProductResults_jsonArr.length(); i++) {
                    quabevio.melvovio.store.data.Product product = Product.createFromJson((morePaidProductResults_jsonArr.getJSONObject(i)));

                    if (product != null) {
                        product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
                        morePaidList.add(product);
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }

        return new CategoryResult(title, productList, pages, paidList, morePaidList);
    }

    /**
     * Requests the store's product list (the "products" action); each entry of its
     * product_results is read as a product detail. Null when the answer cannot be read.
     */
    @WorkerThread
    public static List<ProductDetail> requestProducts() {
        String url = UrlBuilder2.buildUrl("www.", "bookshop.example", "/store/br5/app/json/store/", "products");
        try {
            JSONArray results = new JSONObject(requestJson(url)).optJSONArray("product_results");
            if (results == null) {
                return null;
            }
            List<ProductDetail> products = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                products.add(parseProductDetail(results.getJSONObject(i), false));
            }
            return products;
        } catch (JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            return null;
        }
    }

    /**
     * Sends a POST with an empty form body and blocks until the whole answer has been read as a
     * string.
     */
    private static String requestJson(String url) {
        ApiClient client = new ApiClient();
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(new FormBodyBuilder(true));

        return client.sendSync(request, CancelToken.INSTANCE).readString();
    }

    /**
     * Form key for the product-form filter that requestContent sends.
     */
    private static final String PRODUCT_FORM = "productForms";

    
    /**
     * Posts the search URL with no extra parameters, since an empty option string adds nothing,
     * and returns the first section's products. A JSON failure returns whatever was parsed up to
     * that point.
     */
    @WorkerThread
    public static List<Product> requestLibraryStoreSearchContent(String url) {
        List<quabevio.melvovio.store.data.Product> productList = new ArrayList<>();

        FormBodyBuilder builder = new FormBodyBuilder(true);
        builder = populateWithUrlParams(builder, "");

        ApiClient client = new ApiClient();
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        request.applyRequest(builder);

        String jsonString = client.sendSync(request, CancelToken.INSTANCE).readString();
        try {
            JSONObject json = new JSONObject(jsonString);

            if ("product_set_arr".equalsIgnoreCase(json.optString("$type"))
                    && json.optJSONArray("sections") != null) {
                JSONArray sections_jsonArr = json.optJSONArray("sections");
                if (sections_jsonArr != null && sections_jsonArr.length() > 0) {
                    json = sections_jsonArr.getJSONObject(0);
                }
            }

            productList = new ArrayList<>();

            JSONArray productResults_jsonArr = json.optJSONArray("product_results");
            if (productResults_jsonArr != null) {
                for (int i = 0; i < productResults_jsonArr.length(); i++) {
                    quabevio.melvovio.store.data.Product product = Product.createFromJson((productResults_jsonArr.getJSONObject(i)));

                    if (product != null) {
                        product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
                        productList.add(product);
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }

        return productList;
    }


    @WorkerThread
    public static ProductDetail requestProductDetail(boolean isAudioWithText, long productId, String urlOptions) {

        String url = UrlBuilder2.buildUrl("www.", "bookshop.example", "/store/br5/app/json/store/", "product/", String.format("%1$d", productId));
        if (urlOptions != null) {
            if (urlOptions.startsWith("?")) {
                url = ShapePathAndStringHelpers.concatTwoStrings(url, urlOptions);
            } else {
                url = StringFormatHelper.joinWith(url,"?", urlOptions);
            }
        }

        String jsonString = requestJson(url);

        try {
            JSONObject json = new JSONObject(jsonString);
            return parseProductDetail(json, isAudioWithText, productId);
        } catch (JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Values other than the three filter constants are ignored. The old value is read before
     * writing, so the change event is posted only when the filter actually changes. The in-memory
     * value is updated at once, while apply writes it to disk in the background.
     */
    public static void setAudioFilter(Context context, int audioFilter) {
        if ((audioFilter == StoreUtils.BOOKS) || (audioFilter == StoreUtils.AUDIO) || (audioFilter == StoreUtils.ALL_PRODUCT_FORMS_TYPES)) {
            int currentFilter = StoreUtils.getAudioFilter(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(AUDIO_FILTER_KEY, audioFilter);
            editor.apply();

            if (currentFilter != audioFilter) {
                UXEventBus.getDefault().post(new StoreAudioFilterChanged(audioFilter));
            }
        }
    }

    /**
     * Strips every "$", then requires the whole remaining string to match the number pattern; for
     * example "$12.99" gives 12.99, while "12.99 USD" stays at -1. It returns true only when the
     * tracker reports USD, both prices parsed, and our price is greater than the list price.
     */
    public static boolean showStrikeoutPrice(String ourPrice, String listPrice) {
        double ourCost = -1;
        double listCost = -1;
        if (ourPrice != null && listPrice != null) {
            try {

                String ourPriceStr = ourPrice.replace("$", "");
                Matcher m = pattern.matcher(ourPriceStr);

                // find plus the equality check forces a full-string match, so partial numbers such
                // as the 12 in "12abc" are rejected.
                if (m.find() && m.group().equals(ourPriceStr)) {
                    ourCost = Double.parseDouble(ourPriceStr);
                }
            } catch (NumberFormatException e) {
                CrashlyticsDelegate.Companion.log("Couldn't format price to number: " + ourPrice);
                CrashlyticsDelegate.Companion.logException(e);
                e.printStackTrace();
            }
            try {
                String listPriceStr = listPrice.replace("$", "");
                Matcher m = pattern.matcher(listPriceStr);

                if (m.find() && m.group().equals(listPriceStr)) {
                    listCost = Double.parseDouble(listPriceStr);
                }

            } catch (NumberFormatException e) {
                CrashlyticsDelegate.Companion.log("Couldn't format price to number: " + listPrice);
                CrashlyticsDelegate.Companion.logException(e);
                e.printStackTrace();
            }
            // -1 marks a price that did not parse, so a failed parse on either side gives false.
            if (AmazonAndGooglePlayPriceTracker.Companion.getInstance().isUSDCurrency() && (ourCost > listCost) && ourCost != -1 && listCost != -1) {
                return true;
            }
        }
        return false;
    }
}
