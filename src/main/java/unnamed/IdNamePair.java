package unnamed;

/**
 * pair of (long) id and a String name
 */
public final class IdNamePair extends ComparableObject {
    /**
     * Plain mutable holder with no validation of either field.
     */
    public long id;
    public String name;

}
