/*
 * Integer codes for text encodings; 0 means Unknown, and the UTF-16 codes differ by byte order.
 */
package core.otFoundation.text;

public class Encoding {
    public static final int Unknown = 0;
    public static final int UTF8 = 1;
    public static final int UTF16 = 2;
    public static final int UTF16LE = 3;
    public static final int UTF16BE = 4;
}
