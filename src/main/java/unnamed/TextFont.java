/*
 * Describes a text font: face, size, style flags, shadow settings and color, with defaults of
 * Gentium at size 12. The copy constructor resets everything and then applies copyFrom. toJson
 * writes the same fields as a flat JSON object, with the color nested as its own JSON string.
 */
package unnamed;

public class TextFont extends BaseRecord {
	public String face;
	public int size;
	public boolean smallCaps;
	public boolean bold;
	public boolean italic;
	public boolean strike;
	public boolean underline;
	public boolean cgiPhoneFont;
	public boolean ignorePartialResize;
	public boolean ignoreFaceSetting;
	public int shadowOffsetX;
	public int shadowOffsetY;
	public int shadowBlur;
	public HighlightColor color;
	
	public TextFont() {
		this.face = "Gentium";
		this.size = 12;
		this.smallCaps = false;
		this.bold = false;
		this.italic = false;
		this.strike = false;
		this.underline = false;
		this.cgiPhoneFont = false;
		this.ignorePartialResize = false;
		this.ignoreFaceSetting = false;
		this.shadowOffsetX = 0;
		this.shadowOffsetY = 0;
		this.shadowBlur = 0;
		this.color = new HighlightColor();
	}
	
	/**
	 * The resets below are all overwritten by copyFrom at the end, so the result depends only on
	 * the source font.
	 */
	public TextFont(TextFont font) {
		int i1;
		this.face = "";
		this.color = new HighlightColor();
		this.setFace("Gentium");
		this.size = 12;
		this.smallCaps = false;
		this.bold = false;
		this.italic = false;
		this.strike = false;
		this.underline = false;
		this.cgiPhoneFont = false;
		this.ignorePartialResize = false;
		this.ignoreFaceSetting = false;
		this.shadowOffsetX = 0;
		this.shadowOffsetY = 0;
		this.shadowBlur = 0;
		HighlightColor mHighlightColor = this.color;
		if (mHighlightColor.userName != null) {
			mHighlightColor.userName = null;
		}
		mHighlightColor.userName = null;
		i1 = 0;
		 mHighlightColor.red = i1;
		 mHighlightColor.green = i1;
		 mHighlightColor.blue = i1;
		 mHighlightColor.identifier = i1;
		mHighlightColor.alpha = 255;
		mHighlightColor.colorId = -1;
		
		// font must be non-null, since copyFrom reads its fields directly.
		this.copyFrom(font);
	}
	
	/**
	 * Whether the strings differ or not, face ends up referring to str, so this acts as a plain
	 * assignment.
	 */
	public final void setFace(String str) {
		if (this.face != str) {
			this.face = str;
		}
	}
	
	public final void copyFrom(TextFont other) {
		
		this.setFace(other.face);
		this.size = other.size;
		this.bold = other.bold;
		this.italic = other.italic;
		this.underline = other.underline;
		this.strike = other.strike;
		this.smallCaps = other.smallCaps;
		this.cgiPhoneFont = other.cgiPhoneFont;
		this.ignorePartialResize = other.ignorePartialResize;
		this.ignoreFaceSetting = other.ignoreFaceSetting;
		this.shadowOffsetX = other.shadowOffsetX;
		this.shadowOffsetY = other.shadowOffsetY;
		this.shadowBlur = other.shadowBlur;
		// The color is copied into this font's own object rather than sharing the other font's
		// reference.
		this.color.copyFrom(other.color);
	}
	
	public final OtString toJson() {
		JsonObjectWrapper json = new JsonObjectWrapper();
		json.putString("face", this.face);
		// putInt takes the value first and the key second, the reverse of putString and
		// putBoolean.
		json.putInt(this.size, "size");
		json.putBoolean("bold", this.bold);
		json.putBoolean("italic", this.italic);
		json.putBoolean("underline", this.underline);
		json.putBoolean("strike", this.strike);
		json.putBoolean("smallCaps", this.smallCaps);
		// The JSON key is spelled CGIPhoneFont, unlike the field name, so readers of this output
		// must use that spelling.
		json.putBoolean("CGIPhoneFont", this.cgiPhoneFont);
		json.putInt(this.shadowOffsetX, "shadowOffsetX");
		json.putInt(this.shadowOffsetY, "shadowOffsetY");
		json.putInt(this.shadowBlur, "shadowBlur");
		json.putBoolean("ignorePartialResize", this.ignorePartialResize);
		json.putBoolean("ignoreFaceSetting", this.ignoreFaceSetting);
		HighlightColor color = this.color;
		if (color != null) {
			// The color is stored as its serialized JSON text under "color", not as a nested
			// object.
			json.putString("color", color.toJson().value);
		}
		return new OtString(json.json.toString());
	}
}
