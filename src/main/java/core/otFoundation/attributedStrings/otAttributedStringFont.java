/*
 * Describes how a run of attributed text is set: a font style that maps to a size change, a
 * numeric weight and an italic flag. FromJson and ToJsonValue write only non-default values and
 * treat an all-default font as absent. The static GetFontStyle picks a style from a measured size
 * difference. Instances are built through Make, and no method here changes them afterwards.
 */
package core.otFoundation.attributedStrings;

import core.otFoundation.math.otMath;

import unnamed.ComparableObject;
import unnamed.JsonConvertible;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.JsonScalarValue;

/**
 * Font of an attributed string: its style, weight and whether it is italic,
 * read from and written to JSON.
 */
public class otAttributedStringFont extends ComparableObject implements JsonConvertible
{
    private int _fontStyle; /* an AttributedStringFontStyle value */
	private int _fontWeight; /* an AttributedStringFontWeight value */
	private boolean _italic;
	
	/**
	 * Size changes that GetSizeChange returns for Heading, Subheading and Title; GetFontStyle
	 * matches a measured difference against the same values.
	 */
	public static final int HEADING_SIZE_CHANGE = 4;

    public static final int SUBHEADING_SIZE_CHANGE = 2;
    public static final int TITLE_SIZE_CHANGE = 7;

	private static final String JSON_STYLE_KEY = "style";
	private static final String JSON_WEIGHT_KEY = "weight";
	private static final String JSON_ITALIC_KEY = "italic";
	
	public int GetFontStyle() {
		return this._fontStyle;
	}
	
	/**
	 * Picks the font style whose size change is strictly closest to the difference
	 * between the two sizes.
	 * 
	 * @param incomingSize the size subtracted from exampleSize
	 * @param exampleSize the size from which incomingSize is subtracted
	 * @return an AttributedStringFontStyle; Body when the difference is negative or
	 * no style is strictly closest.
	 */
	public static int GetFontStyle(double incomingSize, double exampleSize) {
    	// Worked case: exampleSize 20 and incomingSize 12 give dist 8, which is 1 away from Title,
    	// 4 from Heading, 6 from Subheading and 8 from Body, so Title wins.
    	double dist = exampleSize - incomingSize;
    	
    	// a negative difference is treated as body style
    	if (dist < 0) return AttributedStringFontStyle.Body;
    	
    	int fontStyle;
        double TITLE_DISTANCE = otMath.abs(dist - (double)TITLE_SIZE_CHANGE);
    	double HEADING_DISTANCE = otMath.abs(dist - (double)HEADING_SIZE_CHANGE);
    	double SUBHEADING_DISTANCE = otMath.abs(dist - (double)SUBHEADING_SIZE_CHANGE);
    	double BODY_DISTANCE = otMath.abs(dist);
    	
    	// Each branch needs a strict win over all three others, so ties fall through to Body; for
    	// dist 5.5, Title and Heading are both 1.5 away and the result is Body.
    	if (TITLE_DISTANCE < HEADING_DISTANCE && TITLE_DISTANCE < SUBHEADING_DISTANCE && TITLE_DISTANCE < BODY_DISTANCE)
    		fontStyle = AttributedStringFontStyle.Title;
    	else if (HEADING_DISTANCE < TITLE_DISTANCE && HEADING_DISTANCE < SUBHEADING_DISTANCE && HEADING_DISTANCE < BODY_DISTANCE)
    		fontStyle = AttributedStringFontStyle.Heading;
        else if (SUBHEADING_DISTANCE < HEADING_DISTANCE && SUBHEADING_DISTANCE < TITLE_DISTANCE && SUBHEADING_DISTANCE < BODY_DISTANCE)
            fontStyle = AttributedStringFontStyle.Subheading;
    	else if (BODY_DISTANCE < HEADING_DISTANCE && BODY_DISTANCE < SUBHEADING_DISTANCE && BODY_DISTANCE < TITLE_DISTANCE)
    		fontStyle = AttributedStringFontStyle.Body;
    	else
    		fontStyle = AttributedStringFontStyle.Body;

    	return fontStyle;
    }
	
	public static otAttributedStringFont FromJson(JsonObjectWrapper json) {
		if (json == null) return null;

		JsonScalarValue weightFromJson = asType(json.getValue(JSON_WEIGHT_KEY), JsonScalarValue.class);
		// A weight or style that asType does not yield as a scalar reads as 0, which is Regular or
		// Body.
		int weightFromJsonAsInt = weightFromJson == null ? 0 : weightFromJson.intValue();
		JsonScalarValue styleFromJson = asType(json.getValue(JSON_STYLE_KEY), JsonScalarValue.class);
		int styleFromJsonAsInt = styleFromJson == null ? 0 : styleFromJson.intValue();
		boolean isItalic = json.isBooleanValue(JSON_ITALIC_KEY);
		
		// An all-default font returns null instead of an object; an explicitly stored weight, even
		// Regular, still produces a font.
		if (styleFromJsonAsInt == AttributedStringFontStyle.Body && weightFromJson == null && !isItalic) return null;
		return otAttributedStringFont.Make(isItalic, weightFromJsonAsInt, styleFromJsonAsInt);
	}
	
	public static otAttributedStringFont Make(boolean italic, int weight, int style) {
		otAttributedStringFont rv = new otAttributedStringFont();
		rv._italic = italic;
		rv._fontWeight = weight;
		rv._fontStyle = style;
		return rv;
	}

	public int GetSizeChange()
	{
		int mapThis = GetFontStyle();

		int sizeChagne = 0;

		// Blockquote and any value outside the listed styles keep the initial 0, the same as Body;
		// for example, Heading gives 4.
		switch (mapThis) {
			case AttributedStringFontStyle.Body:
				sizeChagne = 0;
				break;
			case AttributedStringFontStyle.Subheading:
				sizeChagne = SUBHEADING_SIZE_CHANGE;
				break;
			case AttributedStringFontStyle.Heading:
				sizeChagne = HEADING_SIZE_CHANGE;
				break;
			case AttributedStringFontStyle.Title:
				sizeChagne = TITLE_SIZE_CHANGE;
				break;
		}

		return sizeChagne;
	}
	
	public int GetWeight() {
		return this._fontWeight;
	}
	
	public boolean IsItalic() {
		return this._italic;
	}

	@Override
	public JsonValueNode ToJsonValue() {
		JsonObjectWrapper json = new JsonObjectWrapper();
        // Only non-default values are written, so Make(false, Regular, Body) becomes an empty
        // object, which FromJson turns back into null. Style and weight are stored as doubles and
        // read back through intValue.
        if (_fontStyle != AttributedStringFontStyle.Body) {
			json.putDouble(JSON_STYLE_KEY, _fontStyle);
		}
		if (_italic) {
			json.putBoolean(JSON_ITALIC_KEY, _italic);
		}
		if (_fontWeight != AttributedStringFontWeight.Regular) {
			json.putDouble(JSON_WEIGHT_KEY, _fontWeight);
		}
		return json;
	}

}
