/*
 * Keeps one static open flag, false until setState changes it.
 */
package quabevio.melvovio.fragments.audio;

public class PlayBackFragmentStatus {
    private static boolean open = false;

    public static boolean isOpen() {
        return open;
    }

    public static void setState(boolean isOpen) {
        open = isOpen;
    }
}
