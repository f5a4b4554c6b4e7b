package quabevio.melvovio.store.data;

/**
 * A featured store category: its title and the url of its product list.
 */
public class Category {
    public final String title;
    public final String url;

    public Category(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
