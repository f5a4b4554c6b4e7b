package quabevio.melvovio.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * Clipboard access and markup clean-up for copied text.
 */
public class TextUtils
{
	/** Elements whose content is not text to copy: scripts, style sheets and the document head. */
	private static final Pattern NON_TEXT_ELEMENTS = Pattern.compile("<(script|style|head)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static void copyToClipboard( Context context, String text )
	{
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** Puts HTML on the clipboard, with its plain text for apps that take only text. */
	public static void copyHTMLToClipboard( Context context, String html, String text )
	{
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newHtmlText("text", text, html));
	}

	/** The clipboard's text, or null when the clipboard is empty. */
	public static String getTextFromClipboard( Context context )
	{
		ClipData.Item item = firstClipItem(context);
		if (item == null)
			return null;
		CharSequence text = item.coerceToText(context);
		return text == null ? null : text.toString();
	}

	/** The clipboard's HTML, or its text when it holds no HTML, or null when it is empty. */
	public static String getHTMLFromClipboard( Context context )
	{
		ClipData.Item item = firstClipItem(context);
		if (item == null)
			return null;
		String html = item.getHtmlText();
		return html != null ? html : getTextFromClipboard(context);
	}

	/** The markup without the elements whose content is no text (script, style, head). */
	public static String stripTags( String html )
	{
		return NON_TEXT_ELEMENTS.matcher(html).replaceAll("");
	}

	private static ClipData.Item firstClipItem( Context context )
	{
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return null;
		return clip.getItemAt(0);
	}
}
