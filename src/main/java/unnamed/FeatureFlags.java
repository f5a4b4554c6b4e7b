/*
 * Holds two mutable static booleans, both false until some caller sets them; the class has no
 * logic of its own.
 */
package unnamed;

public class FeatureFlags extends ComparableObject {
    //Set default values
    public static boolean enabled = false;
    public static boolean initialized = false;
}
