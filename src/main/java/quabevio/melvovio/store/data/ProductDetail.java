/*
 * Holds the complete store page data for one product as a mutable bean that also serves as an
 * ILibraryProduct. A parser fills it through the setters, and the product page and its child
 * fragments then read the same instance. Nothing is validated or copied: each setter stores its
 * argument as given, and each getter returns the stored reference. The product page can still
 * change the object after loading, since it replaces ourPrice with a cached store price.
 */
package quabevio.melvovio.store.data;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct;

/**
 * The full store page of one product, filled by StoreUtils.parseProductDetail from the store JSON.
 */
public class ProductDetail implements ILibraryProduct {
    private long productId;
    private String title = "";
    private String subtitle;
    /**
     * The product page treats this URL as absent when it is null, empty or the literal text "null"
     * in any letter case. It also ignores it for audio products.
     */
    private String sampleUrl;
    private ProductFormEnum productForm = ProductFormEnum.UNKNOWN;
    private boolean audio;
    private boolean abridged;
    private String listPrice;
    /**
     * This is a display string, not a number. After a load, the product page may overwrite it with
     * a cached store price, so it can differ from the parsed value.
     */
    private String ourPrice;
    private boolean isAvailable;
    private long audioDuration;
    private long preferredAudioRelation;
    private CharSequence description;
    /**
     * When this is true, the product page records the product ID with the library helper after
     * loading.
     */
    private boolean ownsProduct;
    private String publisher;
    /**
     * Each list field starts as an empty ArrayList. Because getters hand out the same list object,
     * changes made through a returned list change this detail. Setters may swap in any list,
     * including null.
     */
    private List<String> authors = new ArrayList<>();
    private List<String> narrators = new ArrayList<>();
    private List<Long> textProductIds = new ArrayList<>();
    private List<Long> audioProductIds = new ArrayList<>();
    private long parentBookSet;
    /**
     * Download events are matched against these entries by productId. The product page also counts
     * them for the upgrade button.
     */
    private List<WhatsIncludedProduct> included = new ArrayList<>();
    /**
     * The owned count shown on the upgrade button is derived from this value: with 12 included
     * products and 5 upgrades, it reads 7 of 12 owned. It matters only for a book set when the
     * value is above zero.
     */
    private int upgradesAvailable;
    private List<RelatedProduct> related = new ArrayList<>();
    private String coverImageUrl;
    private List<Feature> features = new ArrayList<>();
    /**
     * isBundle is true only when this list is non-null and holds at least one ID.
     */
    private List<Long> bundleIds = new ArrayList<>();
    private boolean free;
    private List<Element> recommended = new ArrayList<>();
    private List<Long> inSubscriptionIds = new ArrayList<>();
    /**
     * The decoded cover is kept in memory with the detail. It is null until setCoverImage is
     * called.
     */
    private Bitmap coverImage;

    public long getProductId() { return productId; }
    public void setProductId(long productId) { this.productId = productId; }
    @NonNull public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getSampleUrl() { return sampleUrl; }
    public void setSampleUrl(String sampleUrl) { this.sampleUrl = sampleUrl; }
    @NonNull public ProductFormEnum getProductForm() { return productForm; }
    public void setProductForm(ProductFormEnum productForm) { this.productForm = productForm; }
    public boolean isAudio() { return audio; }
    public void setAudio(boolean audio) { this.audio = audio; }
    public boolean isAbridged() { return abridged; }
    public void setAbridged(boolean abridged) { this.abridged = abridged; }
    public String getListPrice() { return listPrice; }
    public void setListPrice(String listPrice) { this.listPrice = listPrice; }
    public String getOurPrice() { return ourPrice; }
    public void setOurPrice(String ourPrice) { this.ourPrice = ourPrice; }
    public boolean getIsAvailable() { return isAvailable; }
    public void setIsAvailable(boolean isAvailable) { this.isAvailable = isAvailable; }
    public long getAudioDuration() { return audioDuration; }
    public void setAudioDuration(long audioDuration) { this.audioDuration = audioDuration; }
    public long getPreferredAudioRelation() { return preferredAudioRelation; }
    public void setPreferredAudioRelation(long preferredAudioRelation) { this.preferredAudioRelation = preferredAudioRelation; }
    public CharSequence getDescription() { return description; }
    public void setDescription(CharSequence description) { this.description = description; }
    public boolean ownsProduct() { return ownsProduct; }
    public void setOwnsProduct(boolean ownsProduct) { this.ownsProduct = ownsProduct; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    @NonNull public List<String> getAuthors() { return authors; }
    public void setAuthors(List<String> authors) { this.authors = authors; }
    public List<String> getNarrators() { return narrators; }
    public void setNarrators(List<String> narrators) { this.narrators = narrators; }
    public List<Long> getTextProductIds() { return textProductIds; }
    public void setTextProductIds(List<Long> textProductIds) { this.textProductIds = textProductIds; }
    public List<Long> getAudioProductIds() { return audioProductIds; }
    public void setAudioProductIds(List<Long> audioProductIds) { this.audioProductIds = audioProductIds; }
    public long getParentBookSet() { return parentBookSet; }
    public void setParentBookSet(long parentBookSet) { this.parentBookSet = parentBookSet; }
    public List<WhatsIncludedProduct> getIncluded() { return included; }
    public void setIncluded(List<WhatsIncludedProduct> included) { this.included = included; }
    public int getUpgradesAvailable() { return upgradesAvailable; }
    public void setUpgradesAvailable(int upgradesAvailable) { this.upgradesAvailable = upgradesAvailable; }
    public List<RelatedProduct> getRelated() { return related; }
    public void setRelated(List<RelatedProduct> related) { this.related = related; }
    public String getCoverImageUrl() { return coverImageUrl; }
    public void setCoverImageUrl(String coverImageUrl) { this.coverImageUrl = coverImageUrl; }
    public List<Feature> getFeatures() { return features; }
    public void setFeatures(List<Feature> features) { this.features = features; }
    public List<Long> getBundleIds() { return bundleIds; }
    public void setBundleIds(List<Long> bundleIds) { this.bundleIds = bundleIds; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public List<Element> getRecommended() { return recommended; }
    public void setRecommended(List<Element> recommended) { this.recommended = recommended; }
    public List<Long> getInSubscriptionIds() { return inSubscriptionIds; }
    public void setInSubscriptionIds(List<Long> inSubscriptionIds) { this.inSubscriptionIds = inSubscriptionIds; }
    public Bitmap getCoverImage() { return coverImage; }
    public void setCoverImage(Bitmap coverImage) { this.coverImage = coverImage; }

    /**
     * A bundle is a product that stands for the products it bundles.
     */
    public boolean isBundle() { return bundleIds != null && !bundleIds.isEmpty(); }
}
