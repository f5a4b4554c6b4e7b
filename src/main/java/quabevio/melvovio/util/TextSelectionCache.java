package quabevio.melvovio.util;

/**
 * Holds the text selected in the reader while a popup started from the selection (note,
 * highlight) needs it.
 */
public class TextSelectionCache
{
	private static TextSelectionCache sInstance;

	private String mText;

	public static synchronized TextSelectionCache getInstance()
	{
		if (sInstance == null)
			sInstance = new TextSelectionCache();
		return sInstance;
	}

	public void putText( String text )
	{
		mText = text;
	}

	/** The text last put here, or null when none was. */
	public String getText()
	{
		return mText;
	}
}
