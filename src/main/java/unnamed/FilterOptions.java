package unnamed;

/**
 * The book numbers a new search filter starts with.
 */
public class FilterOptions extends ObjectList {
}
