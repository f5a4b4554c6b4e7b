package core.otFoundation.attributedStrings;

import unnamed.ComparableObject;
import unnamed.JsonObjectWrapper;

/**
 * List formatting of a line of an attributed string: its nesting level (from 1) and an
 * AttributedStringListType value.
 */
public class otAttributedStringListStyle extends ComparableObject
{
	private static final String JSON_LEVEL_KEY = "level";
	private static final String JSON_TYPE_KEY = "type";

	private final int _level;
	private final int _listType;

	public otAttributedStringListStyle(int level, int listType)
	{
		_level = level;
		_listType = listType;
	}

	public int GetLevel()
	{
		return _level;
	}

	public int GetListType()
	{
		return _listType;
	}

	/** Null for null or no list type. */
	public static otAttributedStringListStyle FromJson(JsonObjectWrapper json)
	{
		if (json == null || json.getInt(JSON_TYPE_KEY) == AttributedStringListType.None) {
			return null;
		}
		return new otAttributedStringListStyle(json.getInt(JSON_LEVEL_KEY), json.getInt(JSON_TYPE_KEY));
	}

	public JsonObjectWrapper AsJson()
	{
		JsonObjectWrapper json = new JsonObjectWrapper();
		json.putInt(_level, JSON_LEVEL_KEY);
		json.putInt(_listType, JSON_TYPE_KEY);
		return json;
	}
}
