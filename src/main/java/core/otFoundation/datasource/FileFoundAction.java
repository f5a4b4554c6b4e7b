package core.otFoundation.datasource;

/**
 * Action codes for file-found events.
 */
public class FileFoundAction {
    /**
     * Codes are passed as the int argument of FireFileFoundEvent and FileFound.
     */
    public static final int Download = 0;

    public static final int FileRescan = 1;

    public static final int Bundled = 2;
}
