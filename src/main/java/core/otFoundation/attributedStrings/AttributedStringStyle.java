package core.otFoundation.attributedStrings;

public class AttributedStringStyle
{
    /**
     * Values that cannot be parsed map to Unknown.
     */
    public static final int Unknown = 0; // For parsing unknown values into this otAttributedStringStyle
    public static final int Underline = 1;
    public static final int Strikethrough = 2;
    public static final int Superscript = 3;
    public static final int Subscript = 4;
}
