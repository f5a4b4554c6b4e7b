package unnamed;

/**
 * The category of content a split-window tab shows.
 */
public class TabCategory extends ComparableObject {
}
