package core.otFoundation.attributedStrings;

import unnamed.ComparableObject;
import unnamed.IntRange2;
import unnamed.JsonObjectWrapper;

/**
 * One formatting property of an attributed string over a range of its text: a font, an inline
 * AttributedStringStyle (underline, strikethrough, super- or subscript) or a list style. In JSON it
 * is {"start", "length"} plus one of "font", "style" or "list"; a property with none of these was
 * written by a newer version: it is an unknown property and keeps its JSON as it came.
 */
public class otAttributedStringProperty extends ComparableObject
{
	private static final String JSON_START_KEY = "start";
	private static final String JSON_LENGTH_KEY = "length";
	private static final String JSON_FONT_KEY = "font";
	private static final String JSON_STYLE_KEY = "style";
	private static final String JSON_LIST_KEY = "list";

	private IntRange2 _range;
	private otAttributedStringFont _font;
	private int _style = AttributedStringStyle.Unknown;
	private otAttributedStringListStyle _listStyle;
	private JsonObjectWrapper _unknownJson;

	private otAttributedStringProperty(IntRange2 range)
	{
		_range = range;
	}

	public static otAttributedStringProperty WithFont(otAttributedStringFont font, IntRange2 range)
	{
		otAttributedStringProperty property = new otAttributedStringProperty(range);
		property._font = font;
		return property;
	}

	/** style: an AttributedStringStyle value. */
	public static otAttributedStringProperty WithInline(int style, IntRange2 range)
	{
		otAttributedStringProperty property = new otAttributedStringProperty(range);
		property._style = style;
		return property;
	}

	public static otAttributedStringProperty WithListStyle(otAttributedStringListStyle listStyle, IntRange2 range)
	{
		otAttributedStringProperty property = new otAttributedStringProperty(range);
		property._listStyle = listStyle;
		return property;
	}

	public static otAttributedStringProperty FromJson(JsonObjectWrapper json)
	{
		if (json == null) {
			return null;
		}
		otAttributedStringProperty property = new otAttributedStringProperty(
				new IntRange2(json.getInt(JSON_START_KEY), json.getInt(JSON_LENGTH_KEY)));
		if (json.json.has(JSON_FONT_KEY)) {
			property._font = otAttributedStringFont.FromJson(json.getObject(JSON_FONT_KEY));
		}
		if (json.json.has(JSON_STYLE_KEY)) {
			property._style = json.getInt(JSON_STYLE_KEY);
		}
		if (json.json.has(JSON_LIST_KEY)) {
			property._listStyle = otAttributedStringListStyle.FromJson(json.getObject(JSON_LIST_KEY));
		}
		if (property._font == null && property._style == AttributedStringStyle.Unknown && property._listStyle == null) {
			property._unknownJson = json;
		}
		return property;
	}

	public JsonObjectWrapper AsJson()
	{
		if (_unknownJson != null) {
			return _unknownJson;
		}
		JsonObjectWrapper json = new JsonObjectWrapper();
		json.putInt(_range.start, JSON_START_KEY);
		json.putInt(_range.length, JSON_LENGTH_KEY);
		if (_font != null) {
			json.putValue(JSON_FONT_KEY, _font.ToJsonValue());
		}
		if (_style != AttributedStringStyle.Unknown) {
			json.putInt(_style, JSON_STYLE_KEY);
		}
		if (_listStyle != null) {
			json.putObject(JSON_LIST_KEY, _listStyle.AsJson());
		}
		return json;
	}

	public boolean IsUnknownProperty()
	{
		return _unknownJson != null;
	}

	public IntRange2 GetRange()
	{
		return _range;
	}

	public otAttributedStringFont GetFont()
	{
		return _font;
	}

	/** An AttributedStringStyle value; Unknown when the property is no inline style. */
	public int GetStyle()
	{
		return _style;
	}

	public otAttributedStringListStyle GetListStyle()
	{
		return _listStyle;
	}
}
