package core.otFoundation.attributedStrings;

/**
 * Font styles of an attributed string. otAttributedStringFont maps Subheading,
 * Heading and Title to a font size change; Body and Blockquote have none.
 */
public class AttributedStringFontStyle
{
    /**
     * Body has no size change in GetSizeChange, and FromJson reads a missing style as Body.
     */
    public static final int Body = 0;
    public static final int Subheading = 1;
    public static final int Heading = 2;
    public static final int Title = 3;
    public static final int Blockquote = 4;
}
