/*
 * Int severity levels rising from Debug (1) to Fatal (5), used by otLogger as message verbosity.
 */
package core.otFoundation.logging;

public class otLogLevel {

    public static final int Debug = 1;
    public static final int Info = 2;
    public static final int Warning = 3;
    public static final int Error = 4;
    public static final int Fatal = 5;

}
