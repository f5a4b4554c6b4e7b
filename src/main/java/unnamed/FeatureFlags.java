package unnamed;

/**
 * Global switches, both off until code sets them.
 */
public class FeatureFlags extends ComparableObject {
    //Set default values
    public static boolean flagOne = false;
    public static boolean flagTwo = false;
}
