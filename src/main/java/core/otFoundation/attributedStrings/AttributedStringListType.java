/*
 * Int codes for a paragraph's list kind; note that Checked is 4 and Unchecked is 3.
 */
package core.otFoundation.attributedStrings;

public class AttributedStringListType
{
    public static final int None = 0;
    public static final int Unordered = 1;
    public static final int Ordered = 2;
    public static final int Checked = 4;
    public static final int Unchecked = 3;
}
