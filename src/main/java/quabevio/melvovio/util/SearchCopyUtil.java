package quabevio.melvovio.util;

import android.text.Html;

/**
 * Turns the HTML fragment of a search hit into the plain text that is copied.
 */
public class SearchCopyUtil
{
	private static SearchCopyUtil sInstance;

	public static synchronized SearchCopyUtil getInstance()
	{
		if (sInstance == null)
			sInstance = new SearchCopyUtil();
		return sInstance;
	}

	/** The fragment's text with its markup removed and its entities decoded. */
	public String formatSearchCopyInput( String htmlFragment )
	{
		return Html.fromHtml(htmlFragment, Html.FROM_HTML_MODE_LEGACY).toString();
	}
}
