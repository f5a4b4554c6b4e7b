/*
 * Holds one text in several languages, keyed by language code, and reads it in the device's
 * language or else English. Instances come from WithJson or WithString; each returns null rather
 * than an object without non-empty English text.
 */
package core.otFoundation.localization;

import core.otFoundation.device.otDevice;

import java.util.ArrayList;

import unnamed.JsonValueConverter;
import unnamed.TypedMap;
import unnamed.JsonObjectWrapper;
import unnamed.BaseRecord;
import unnamed.JsonScalarValue;
import unnamed.JsonValueNode;
import unnamed.OtString;

public class otLocalizedString extends BaseRecord
{
	/**
	 * Maps language code to text; every instance built by the two factories has a non-empty "en"
	 * entry.
	 */
	protected TypedMap _strings = new TypedMap(String.class);
	
	public String GetString()
	{
		return GetString(otDevice.getInstance().getLocale());
	}

	public String GetString(String languageCode)
	{
		String text = (String)_strings.getValue(languageCode);
		
		// A missing or empty entry falls back to English, so GetString("fr") with only "en" set
		// returns the English text.
		if (OtString.isNullOrEmpty(text))
		{
			text = (String)_strings.getValue("en");
		}
		
		return text;
	}
	
	public static otLocalizedString WithJson(JsonValueNode json)
	{
		otLocalizedString loc = null;
		
		if (json == null)
			return null;
		
		{ // a plain string value is taken as the English text
			JsonScalarValue scalar = BaseRecord.asType(json, JsonScalarValue.class);
			
			if (scalar != null)
			{
				String value = JsonValueConverter.toStringValue(scalar.value);
				
				if (!OtString.isNullOrEmpty(value))
				{
					loc = new otLocalizedString();
				
					loc._strings.put("en", value);
				}
			}
		}
		
		// An object is used only when its "en" value is non-empty; then every key is copied, and
		// this result replaces any from the scalar branch.
		JsonObjectWrapper obj = BaseRecord.asType(json, JsonObjectWrapper.class);
		
		if (obj != null)
		{
			String text = obj.getString("en");
			
			if (!OtString.isNullOrEmpty(text))
			{
				loc = new otLocalizedString();
				
				for (OtString langCode : (ArrayList<OtString>)obj.keys().items)
				{
					loc._strings.put(langCode.value, obj.getString(langCode.value));
				}
			}
		}
		
		return loc;
	}
	
	public static otLocalizedString WithString(String text)
	{
		if (!OtString.isNullOrEmpty(text))
		{
			otLocalizedString string = new otLocalizedString();
			
			string._strings.put("en", text);
			
			return string;
		}
		
		return null;
	}
}
