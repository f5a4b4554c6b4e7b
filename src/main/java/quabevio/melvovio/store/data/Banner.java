package quabevio.melvovio.store.data;

/**
 * The store's banner message: its title, the url it opens and its style.
 */
public class Banner {
    public final String title;
    public final String url;
    public final String style;

    public Banner(String title, String url, String style) {
        this.title = title;
        this.url = url;
        this.style = style;
    }
}
