package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Growing text that WebScriptCalls assembles script arguments in.
 */
public final class TextBuffer {
	public final StringBuilder builder;

	public TextBuffer() {
		this.builder = new StringBuilder();
	}

	public TextBuffer(String text) {
		this.builder = new StringBuilder(text);
	}

	/**
	 * Replaces every occurrence of find, taken literally, with replacement; without caseSensitive,
	 * letters match in either case. Returns whether anything was replaced.
	 */
	public final boolean ReplaceFirstAny(String find, String replacement, boolean caseSensitive) {
		if (find.isEmpty()) {
			return false;
		}
		int flags = Pattern.LITERAL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = Pattern.compile(find, flags).matcher(builder);
		if (!matcher.find()) {
			return false;
		}
		String replaced = matcher.replaceAll(Matcher.quoteReplacement(replacement));
		builder.setLength(0);
		builder.append(replaced);
		return true;
	}

	public final void AppendFormat(String format, Object... args) {
		builder.append(String.format(format, args));
	}

	public final void AppendOTString(OtString text) {
		builder.append(text.value);
	}

	public final void AppendString(String text) {
		builder.append(text);
	}
}
