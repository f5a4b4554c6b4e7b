package core.otFoundation.attributedStrings;

/**
 * Font weights as ints. Regular is 0, which is also the weight used when none is stored.
 */
public class AttributedStringFontWeight
{
    /**
     * The values are stored as ints in JSON; a missing weight is read as 0, which is Regular.
     */
    public static final int Regular = 0;
    public static final int Bold = 6;
    public static final int Black = 8;
    public static final int Ultralight = 1;
    public static final int Semibold = 5;
    public static final int Heavy = 7;
    public static final int Thin = 2;
    public static final int Light = 3;
    public static final int Medium = 4;
}
