/*
 * Holds one CSS selector with a map of property names to values, and renders them as a CSS block.
 * Every SetProperty overload passes its arguments on until the OtString/OtString form stores them.
 * SetFontSizeProperty turns a pixel size into a percentage of a base size.
 */
package core.otFoundation.css;

import unnamed.ComparableObject;
import unnamed.MutableText;
import unnamed.OtString;
import unnamed.StringUtil;
import unnamed.TypedMap;

public class otCSSRule extends ComparableObject {

	/**
	 * Default base pixel size used to turn font sizes into percentages.
	 */
	public static final int FULL_TEXT_SIZE = 14;
	protected String mSelector;
	protected TypedMap mProperties;
	
	
	public void SetFontSizeProperty(int pixels) {
		
		SetFontSizeProperty(pixels, core.otFoundation.css.otCSSRule.FULL_TEXT_SIZE);
		
	}
	public void SetProperty(String property, String value) {
		SetProperty(property, new OtString(value));
	}
	public void SetFontSizeProperty(int pixels, int baseSize) {
		// For example, 21 pixels with base 14 gives 21/14*100 = 150, formatted as "150.00%".
		OtString value = OtString.format("%1$.2f%%", ((float)pixels / (float)baseSize)*100);
	
		SetProperty(new OtString("font-size"), value);
		
	}
	public void SetProperty(OtString property, String value) {
		SetProperty(property, new OtString(value));
	}
	public otCSSRule(OtString selector) {
		this(selector.value);
	}
	
	public otCSSRule(String selector) {
		mSelector = selector;
		mProperties = new TypedMap(OtString.class);
	}
	
	public void SetProperty(String property, OtString value) {
		SetProperty(new OtString(property), value);
	}
	
	public void SetProperty(OtString property, OtString value) {
		// A null, empty or placeholder value removes any earlier value for that property instead
		// of storing it.
		if (value == null || value.value.length() == 0 || StringUtil.isPlaceholder(value)) {
			mProperties.remove(property);
			return;
		}
		
		mProperties.put(property, value);
	}

	public int GetNumberOfProperties() {
		return mProperties.map.size();
	}
	
	public OtString GetSelector() {
		// Returns a new OtString on each call, and otStylesheet uses it as a map key.
		return new OtString(mSelector);
	}

	@Override
	public OtString ToOTString() {
		
		MutableText output = new MutableText();
		
		output.appendString(mSelector);
		
		output.appendString(" {\n");
		
		// Entries with a null key or value are skipped. Each remaining property is written as a
		// tab-indented "key: value;" line inside the braces.
		for (OtString key : (Iterable<OtString>) mProperties) {
			
			if (key == null)
				continue;
			 
			OtString value = (OtString)mProperties.getValue(key);
			
			if (value == null)
				continue;
			
			output.appendString("\t");
			output.appendOTString(key);
			output.appendString(": ");
			output.appendOTString(value);
			output.appendString(";\n");
			
		}
		
		output.appendString("}");
		
		return new OtString(output);
	}


}
