package unnamed;

/**
 * A group of library products, such as a category or a subscription, whose products a library
 * filter lists.
 */
public interface LibraryCollection extends Listener {
    ElementList getProducts();
}
