/*
 * Holds a shared string key named for the split view's current tab.
 */
package quabevio.melvovio.fragments.split.util;

public class SplitUtil {
    public static String SPLIT_CURRENT_TAB = "SPLIT_CURRENT_TAB";
}
