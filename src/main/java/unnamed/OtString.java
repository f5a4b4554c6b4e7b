package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.util.otIncomparableException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public final class OtString extends ComparableObject implements OTStringLike {
	public final String value;

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrBlank(String str) {
		return str == null || str.length() == 0 || RegexMatcher.matches(str, "^\\s*$");
	}

	@Override
	public final long GetHash(long salt) {
		if (salt != 0) {
			return GetHash() ^ (salt * 397L);
		}
		return GetHash();
	}

	@Override
	public final long GetHash() {
		return this.value.hashCode();
	}

	@Override
	public final String getText() {
		return this.value;
	}

	@Override
	public final long CompareToObject(SearchableItem other) {
		return CompareToObject(other, null);
	}

	@Override
	public final long CompareToObject(SearchableItem other, String variantAttribute) {
		if (other == null) {
			throw new otIncomparableException(OtString.class.getName(), null, null, variantAttribute);
		}
		if (CanCompare(other, variantAttribute) && other.CanCompare(this, variantAttribute)) {
			OtString other_string = ComparableObject.asType(other, OtString.class);
			return StringUtil.compareStrings(getText(), other_string.getText());
		}
		ComparableObject targetObject = ComparableObject.asType(other, ComparableObject.class);
		throw new otIncomparableException(OtString.class.getName(), targetObject.getClass().getName(), null, variantAttribute);
	}

	public final boolean endsWithText(String _suffix, boolean case_sensitive) {

		String _prefix = value;
		if (case_sensitive) {
			return _prefix.endsWith(_suffix);
		}
		return _prefix.toLowerCase().endsWith(_suffix.toLowerCase(Locale.ROOT));
	}

	@Override
	public final boolean CanCompare(SearchableItem other, String variantAttribute) {
		return other instanceof OtString && variantAttribute == null;
	}

	@Override
	public final int Compare(Object other) {

		OtString arg = (OtString) other;
		if (arg == null) {
			throw new otIncomparableException(OtString.class.getName(), null, null, null);
		}
		return StringUtil.compareStrings(getText(), arg.getText());
	}

	public final boolean equalsIgnoreCase(OTStringLike other) {
		return equalsWithCase(other == null ? null : other.getText(), true);
	}

	public final boolean equalsWithCase(String other, boolean case_sensitive) {
		String _str1 = this.value;
		if (other != null) {
			if (_str1 == null) {
				return false;
			}
			if (!case_sensitive) {
				return _str1.equalsIgnoreCase(other);
			}
			return _str1.equals(other);
		} else if (_str1 == null) {
			return true;
		} else {
			return false;
		}
	}

	public final ObjectList splitByChars(String _delimiter) {

		String _delimit = "[";
		int count = 0;
		while (count < _delimiter.length()) {
			_delimit = ShapePathAndStringHelpers.newBuilderTwoStrings(_delimit, Character.isLetterOrDigit(_delimiter.charAt(count)) ? "" : "\\").append(_delimiter.charAt(count)).toString();
			count++;
		}
		String regex_delimiter = ShapePathAndStringHelpers.concatTwoStrings(_delimit, "]");

		//SplitStrings:
		ElementList result = new ElementList();
		String[] _pieces = this.value.split(regex_delimiter);
		for (int count2 = 0; count2 < _pieces.length; count2++) {
			if (!_pieces[count2].isEmpty()) {
				result.add(new OtString(_pieces[count2]));
			}
		}
		return result;
	}

	public final ElementList splitByChar(char _delimiter) {
		//BuildRegex:
		String regex_delimiter = "[" + _delimiter + "]";

		//SplitStrings:
		ElementList result = new ElementList();
		if (!this.value.isEmpty()) {
			String[] _pieces = this.value.split(regex_delimiter);
			for (int count = 0; count < _pieces.length; count++) {
				if (!_pieces[count].isEmpty()) {
					result.add(new OtString(_pieces[count]));
				}
			}
		}
		return result;
	}

	public final ElementList splitTopLevel(char _separator) {
		ElementList top_level_pieces = new ElementList();
		int tick_count = 0;
		int last_separator_index = StringUtil.indexOfCharFrom(this, 0, _separator);
		int start_index = 0;
		int scan_index = 0;
		while (last_separator_index >= 0) {
			while (scan_index < last_separator_index) {
				if (this.value.charAt(scan_index) == '\'') {
					tick_count = 1 - tick_count;
				}
				scan_index++;
			}
			if (tick_count == 0) {
				if (last_separator_index > start_index) {
					OtString offset_str = substring(start_index, last_separator_index);
					if (offset_str != null) {
						top_level_pieces.add(offset_str);
					}
				}
				start_index = last_separator_index + 1;
			}
			last_separator_index = StringUtil.indexOfCharFrom(this, last_separator_index + 1, _separator);
		}
		int length = this.value.length();
		String str = this.value;
		last_separator_index = -1;
		tick_count = 0;
		int count2 = 0;
		while (count2 < length) {
			char _char = str.charAt(count2);
			if (tick_count > 0 || _char != _separator) {
				if (_char == '\'' && tick_count > 0) {
					tick_count--;
				} else if (_char == '\'') {
					tick_count++;
				}
			} else {
				last_separator_index = count2;
			}
			count2++;
		}
		last_separator_index++;
		if (last_separator_index < this.value.length()) {
			OtString offset_str2 = substring(start_index, this.value.length());
			if (offset_str2 != null) {
				top_level_pieces.add(offset_str2);
			}
		}
		return top_level_pieces;
	}

	public final ElementList splitByString(String _delimiter) {
		//BuildRegex:
		String regex_delimiter = Pattern.quote(_delimiter);

		//SplitStrings:
		String[] _pieces = this.value.split(regex_delimiter);
		ElementList result = new ElementList();
		for (int count = 0; count < _pieces.length; count++) {
			if (!_pieces[count].isEmpty()) {
				result.add(new OtString(_pieces[count]));
			}
		}
		return result;
	}

	@Override
	public final boolean IsEqual(ComparableObject x) {

		OTStringLike orig = ComparableObject.asType(x, OTStringLike.class);
		if (orig != null) {
			return equalsWithCase(orig.getText(), true);
		}
		return false;
	}

	public final int indexOfChar(char _char, int start_index) {
		if (start_index < 0 || start_index > this.value.length()) {
			return -1;
		}

		return this.value.indexOf(_char, start_index);
	}

	public final int indexOfAny(int start_index, String _searchChars) {
		if (_searchChars == null) {
			return -1;
		}
		int[] pos = new int[_searchChars.length()];
		int count2 = 0;
		if (start_index > -1) {
			int count = 0;
			while (count < _searchChars.length()) {
				pos[count] = this.value.indexOf(_searchChars.charAt(count), start_index);
				count++;
			}
			Arrays.sort(pos);
			while (count2 < _searchChars.length()) {
				if (pos[count2] > -1) {
					return pos[count2];
				}
				count2++;
			}
		}
		return -1;
	}

	public final int indexOfSubstring(int start_index, String str, int str_start_index, int substr_length) {
		if (start_index <= -1 || str_start_index <= -1 || str_start_index >= str.length()) {
			return -1;
		}
		if (substr_length > -1) {
			String substring = str.substring(str_start_index);
			if (substring.length() >= substr_length) {
				substring = substring.substring(0, substr_length);
			}
			if (substring.length() < substr_length) {
				return -1;
			}
			int found_index = FormatUtils.indexOfIgnoreCase(start_index, this.value, substring);
			if (substr_length == 0) {
				return 0;
			}
			return found_index;
		}
		return -1;
	}

	@Override
	public final int Length() {
		return this.value.length();
	}

	/**
	 * Accepts an optional leading '-', then digits with at most one '.'.
	 */
	public final boolean isNumeric() {
		int length = Length();
		if (length > 0) {
			String _input = getText();
			int index;
			if (_input.charAt(0) == '-') {
				if (length == 1) {
					return false;
				}
				index = 1;
			} else {
				index = 0;
			}
			int dot_count = 0;
			boolean all_digits = true;
			for (; all_digits && index < length; index++) {
				char _char = _input.charAt(index);
				if (_char == '.') {
					dot_count++;
				} else if (_char < '0' || _char > '9') {
					all_digits = false;
				}
			}
			if (all_digits && dot_count <= 1) {
				return true;
			}
		}
		return false;
	}

	public final boolean isBlankNumber() {
		return StringUtil.isBlankNumber(this);
	}

	public final boolean isRomanNumeral() {
		for (int i = 0; i < this.value.length(); i++) {
			char c = charAtIndex(i);
			if (c != 'i' && c != 'I' && c != 'v' && c != 'V' && c != 'x' && c != 'X' && c != 'l' && c != 'L' && c != 'c' && c != 'C' && c != 'd' && c != 'D' && c != 'm' && c != 'M') {
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean containsText(String text_to_contain) {
		return equalsWithCase(text_to_contain, true);
	}

	@Override
	public final JsonValueNode ToJsonValue() {
		return new JsonScalarValue(this.value);
	}

	@Override
	public final OtString ToOTString() {
		return this;
	}

	public final boolean startsWithIgnoreCase(String str) {
		if (str != null) {
			return this.value.toLowerCase().startsWith(str.toLowerCase());
		}
		return false;
	}

	public final OtString substring(int index1, int index2) {
		if (index1 < 0 || index1 > this.value.length() || index2 > this.value.length() || index2 < 0 || index2 < index1) {
			return null;
		}
		return new OtString(this.value.substring(index1, index2));
	}

	public final double toDouble() {
		Pattern pattern = FormatUtils.FORMAT_PATTERN;
		char[] buf = new char[this.value.length()];
		String str = this.value;
		int count = 0;
		if (str.length() > 0) {
			char firstChar = str.charAt(0);
			if (firstChar == '+' || firstChar == '-') {
				buf[0] = this.value.charAt(0);
				count = 0 + 1;
			}
		}
		boolean has_dot = false;
		boolean has_digit = false;
		while (count < this.value.length()) {
			char currentChar = this.value.charAt(count);
			if (!Character.isDigit(currentChar) && (currentChar != '.' || has_dot)) {
				break;
			}
			has_dot |= currentChar == '.';
			has_digit |= currentChar != '.';
			buf[count] = currentChar;
			count++;
		}
		if (count == 0 || !has_digit) {
			return 0.0d;
		}
		return Double.parseDouble(new String(buf, 0, count));
	}

	public final int toInt() {
		long parseLeadingLong = FormatUtils.parseLeadingLong(this.value);
		return (int) parseLeadingLong;
	}

	public final LongValue toLongObject() {
		if (this.value.length() == 0) {
			return null;
		}
		long parsed_value = FormatUtils.parseLeadingLong(this.value);
		if (parsed_value != 0 || (this.value.length() > 0 && this.value.charAt(0) == '0')) {
			return new LongValue(parsed_value);
		}
		return null;
	}

	@Override
	public final MutableText asStringBuilder() {
		return new MutableText(this);
	}

	@Override
	public final char charAt(int index) {
		return charAtIndex(index);
	}

	@Override
	public final char charAtIndex(int index) {
		try {
			return this.value.charAt(index);
		} catch (Throwable th) {
			th.printStackTrace();
			throw new otException("");
		}
	}

	@Override
	public final int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public final CharSequence subSequence(int start, int end) {
		return substring(start, end);
	}

	@Override
	public final String toString() {
		return this.value;
	}

	public final String ToPlatformString() {
		return this.value;
	}

	public static OtString formatDuration(long duration_in_seconds) {
		if (duration_in_seconds < 0) {
			return null;
		}
		long hrs = duration_in_seconds / 3600;
		long mins = (duration_in_seconds % 3600) / 60;
		long secs = duration_in_seconds % 60;
		if (hrs > 0) {
			return format("%02d:%02d:%02d", Long.valueOf(hrs), Long.valueOf(mins), Long.valueOf(secs));
		}
		return format("%02d:%02d", Long.valueOf(mins), Long.valueOf(secs));
	}

	public OtString(OtString other) {
		this(other == null ? null : other.value);
	}

	public OtString(String other) {
		String str = other != null ? other : "";
		this.value = str;
	}

	@Override
	public final int length() {
		return value.length();
	}

	public OtString(char[] buffer) {
		if (buffer != null) {
			int value_length = ArrayUtils.indexOf(buffer, '\u0000');
			if (value_length >= 0) {
				this.value = new String(buffer, 0, value_length);
				return;
			}
			this.value = new String(buffer);
			return;
		}
		this.value = new String("");
	}

	public OtString(char[] buffer, int length) {
		this(new String(buffer, 0, length));
	}

	public OtString(MutableText buffer) {
		this(buffer == null ? null : buffer.buffer.toString());
	}

	public static OtString format(String string, Object... arguments) {
		return new OtString(String.format(Locale.ROOT, string, arguments));
	}

	public static OtString pluralize(OtString word) {
		if (word.endsWithText("y", false)) {
			if (word.endsWithText("day", false)) return format("%1$ss", word.value);
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 1));
			buf.appendString("ies");
			return new OtString(buf);
		}
		if (word.endsWithText("us", false)) {
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 2));
			buf.appendString("ii");
			return new OtString(buf);
		}
		if (word.endsWithText("datum", false)) {
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 2));
			buf.appendString("a");
			return new OtString(buf);
		}
		if (word.endsWithText("s", false)) return word;
		final MutableText buf = new MutableText(word);
		buf.appendString("s");
		return new OtString(buf);
	}

	public static OtString singularize(final OtString word) {
		if (word == null) return null;
		if (word.endsWithText("ies", false)) {
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 3));
			buf.appendString("y");
			return new OtString(buf);
		}
		if (word.endsWithText("es", false)) {
			return (
				word.endsWithText("ges", false) ||
				word.endsWithText("tes", false) ||
				word.endsWithText("les", false)
			) ? word.substring(0, word.value.length() - 1) : word.substring(0, word.value.length() - 2);
		}
		if (word.endsWithText("s", false)) return word.substring(0, word.value.length() - 1);
		if (word.endsWithText("ii", false)) {
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 2));
			buf.appendString("us");
			return new OtString(buf);
		}
		if (word.endsWithText("data", false)) {
			final MutableText buf = new MutableText(word.substring(0, word.value.length() - 1));
			buf.appendString("um");
			return new OtString(buf);
		}
		return word;
	}

	public static OtString fromLong(final long number) {
		return format("%d", number);
	}

	public static String joinVarargs(String _delimiter, String... strings) {
		MutableText buffer = new MutableText();

		int counter = 0;
		for (String instance : strings) {
			counter++;

			if (counter > 1) {
				buffer.appendString(_delimiter);
			}
			buffer.appendString(instance);
		}

		return buffer.buffer.toString();
	}

	public static OtString Join(String _delimiter, String... strings) {
		return new OtString(joinVarargs(_delimiter, strings));
	}

	public static String joinInts(final TextRunIterable values) {
		final MutableText buf = new MutableText();
		final LongArrayList list = (LongArrayList) values;
		for (int index = 0; index < list.size; index++) {
			if (index > 0) {
				buf.appendString(",");
			}
			buf.appendLong(list.values[index]);
		}
		return buf.buffer.toString();
	}

	public static String joinLongs(final IndexedSequence values) {
		final MutableText buf = new MutableText();
		final Iterator iterator = values.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			long instance = (Long) iterator.next();
			final int next_count = count + 1;
			if (count > 0) {
				buf.appendString(",");
			}
			buf.appendLong(instance);
			count = next_count;
		}
		return buf.buffer.toString();
	}

	public static OtString of(final String text) {
		return new OtString(text);
	}

	public static String joinWith(final String delimiter, final Iterable items) {
		final StringBuilder buf = new StringBuilder();
		int count = 0;
		for (final CharSequence item : (Iterable<CharSequence>) items) {
			final int next_count = count + 1;
			if (count > 0) buf.append((CharSequence) delimiter);
			buf.append(item);
			count = next_count;
		}
		return buf.toString();
	}

	public static OtString formatNamed(final String format, final Object... arguments) {
		return new OtString(formatNamedToString(format, arguments));
	}

	public static String formatNamedToString(final String format, final Object... arguments) {
		final Matcher matcher = FormatUtils.FORMAT_PATTERN.matcher(format);
		final int format_length = format.length();
		final StringBuilder buf = new StringBuilder(arguments.length * 10 + format_length);
		int position = 0;
		while (matcher.find()) {
			final int start = matcher.start();
			// append text before the match
			if (position < start) {
				FormatUtils.appendIfNotNull(format.substring(position, start), buf);
			}
			// group 1: argument index (includes '$')
			final String argument_index_s = matcher.group(1);
			// group 2: flags
			final String flags1 = matcher.group(2);
			// group 3: width
			final String width1 = matcher.group(3);
			// group 4: precision
			final String precision1 = matcher.group(4);
			// group 6: conversion
			String conversion = matcher.group(6);
			final String conversion_mapped = (String) FormatUtils.CONVERSION_MAP.get(conversion);
			if (conversion_mapped != null) {
				conversion = conversion_mapped;
			}
			handled: {
				if (flags1 == null && width1 == null && precision1 == null && conversion != null) {
					// handle faster, more common cases
					final char conversion_char = conversion.charAt(0);
					if (conversion_char == 'd' || conversion_char == 's') {
						// substitute %N$s or %N$d with the argument's text
						final String el = argument_index_s.substring(0, argument_index_s.length() - 1);
						int argument_index = Integer.valueOf(el).intValue() - 1;
						try {
							buf.append(String.valueOf(arguments[argument_index]));
						} catch (final Throwable e) {
							e.printStackTrace();
						}
						break handled;
					}
				}
				final StringBuilder new_format = new StringBuilder();
				new_format.append('%');
				FormatUtils.appendIfNotNull(argument_index_s, new_format);
				FormatUtils.appendIfNotNull(flags1, new_format);
				FormatUtils.appendIfNotNull(width1, new_format);
				FormatUtils.appendIfNotNull(precision1, new_format);
				FormatUtils.appendIfNotNull(conversion, new_format);
				buf.append(String.format(Locale.ROOT, new_format.toString(), arguments));
			}
			if (position < format.length()) {
				position = matcher.end();
			}
		}
		// append remaining text
		if (position < format.length()) {
			FormatUtils.appendIfNotNull(format.substring(position, format.length()), buf);
		}
		return buf.toString();
	}
}
