/*
 * Hands out IDs in steps of 0x10 from 0x1000: first 0x1010, then 0x1020.
 */
package quabevio.melvovio.fragments.util;

public class LoaderCallbacksUtil {
    /**
     * constructor
     */
    public LoaderCallbacksUtil() {
    }

    static int ID = 0x1000;
    public static int generateID() {
        ID += 0x10;
        return(ID);
    }
}
