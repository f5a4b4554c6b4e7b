package core.otFoundation.font;

import core.otFoundation.application.android.IoC;

import unnamed.ComparableObject;
import unnamed.IndexedSequence;
import unnamed.TextFont;

/**
 * Provides font resource management 
 */
public class otFontManager extends ComparableObject {
	
	/**
	 * The smallest font size allowed
	 */
	public int GetMinFontSize() { return 8; }
	
	/**
	 * The largest font size allowde
	 */
	public int GetMaxFontSize() { return 40; }
	
	/**
	 * The step between supported font sizes
	 */
	public int GetFontSizeStep() { return 2; }
	
	/** 
	 * The default font
	 */
	public TextFont GetDefaultFont() { return null; }
	
	/**
	 * The default small-sized font
	 */
	public TextFont GetDefaultSmallFont() { return null; }

	/**
	 * Both return null in this base class; callers must handle a missing font.
	 */
	public TextFont GetDefaultGreekFont() {return null; }
	public TextFont GetDefaultHebrewFont() {return null; }

	
	/**
	 *  The default font for drawing text on the basic text engine
	 */
	public TextFont GetDefaultTextEngineFont() { return GetDefaultFont(); }
	
	/*
	 * The available font families
	 */
	public IndexedSequence GetFontFamilies() { return null; }
	
	/**
	 * @param fontFamily the font family name
	 * @return TRUE if the given font supports an italic face
	 */
	public boolean DoesFontSupportItalic(String fontFamily) { return false; }
	
	/**
	 * @param fontFamily the font family name
	 * @return TRUE if the given font supports a bold face
	 */
	public boolean DoesFontSupportBold(String fontFamily) { return false;	}
	
	/**
	 * @param fontFamily the font family name
	 * @return TRUE if the given font supports a height setting
	 */
	public boolean DoesFontSupportHeight(String fontFamily) { return false;	}

	
	
	static otFontManager mInstance;


	/**
	 * @return the otFontManager's singleton instance.
	 */
	public static otFontManager Instance() {
		// Created lazily from the IoC graph, then reused for the rest of the process.
		if (mInstance == null) {
			mInstance = IoC.Graph().getFontManager();
		}
			
		return mInstance;
	}
	

	/**
	 * These fonts start null and are left for subclasses to fill.
	 */
	protected TextFont mTitleFont = null;
	protected TextFont mSmallTitleFont = null;
	protected TextFont mGridTitleFont = null;
}
