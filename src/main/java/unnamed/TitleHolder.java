/*
 * Mutable holder for one LibraryProduct, kept in its public title field.
 */
package unnamed;

public final class TitleHolder extends ComparableObject {

    /**
     * The title
     */
    public LibraryProduct title;
}
