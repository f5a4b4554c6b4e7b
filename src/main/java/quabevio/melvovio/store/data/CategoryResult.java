package quabevio.melvovio.store.data;

import java.util.List;

/**
 * One page of a store category or search: its title, its products (free, paid and more paid) and
 * the urls of its further pages.
 */
public class CategoryResult {
    public final String title;
    public final List<Product> productList;
    public final List<String> urls;
    public final List<Product> paid;
    public final List<Product> morePaid;

    public CategoryResult(String title, List<Product> productList, List<String> urls, List<Product> paid, List<Product> morePaid) {
        this.title = title;
        this.productList = productList;
        this.urls = urls;
        this.paid = paid;
        this.morePaid = morePaid;
    }
}
