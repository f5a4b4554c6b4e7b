package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MutableText extends ComparableObject implements OTStringLike {
    public StringBuilder buffer;
    public String cachedString;

    public MutableText() {
        this.cachedString = null;
        this.buffer = new StringBuilder();
    }

    @Override
    public final long CompareToObject(SearchableItem other) {
        return this.CompareToObject(other, null);
    }

    @Override
    public final long GetHash() {
        return this.GetHash(0L);
    }

    @Override
    public final long CompareToObject(SearchableItem other, String filter) {
        if (other == null) {
            throw new otIncomparableException(MutableText.class.getName(), null, null, filter);
        }

        if (!this.CanCompare(other, filter) || !other.CanCompare(this, filter)) {
            ComparableObject right = ComparableObject.asType(other, ComparableObject.class);
            throw new otIncomparableException(MutableText.class.getName(), right.getClass().getName(), null, filter);
        }

        MutableText rightText = ComparableObject.asType(other, MutableText.class);
        return StringUtil.compareStrings(this.getText(), rightText.getText());
    }

    @Override
    public final long GetHash(long seed) {
        String value = this.toCachedString();
        return value.hashCode();
    }

    public MutableText(int capacity) {
        this.cachedString = null;
        this.buffer = new StringBuilder(capacity);
    }

    public MutableText(char[] textData) {
        this.cachedString = null;
        String text = new String(textData);
        int nullIndex = text.indexOf('\u0000');
        if (nullIndex >= 0) {
            text = text.substring(0, nullIndex);
        }

        this.buffer = new StringBuilder(text);
        this.cachedString = text;
    }

    public MutableText(String value) {
        this.cachedString = null;
        if (value != null) {
            this.buffer = new StringBuilder(value);
        } else {
            this.buffer = new StringBuilder();
        }
    }

    public MutableText(OtString value) {
        this.cachedString = null;
        if (value != null) {
            this.buffer = new StringBuilder(value.value);
        } else {
            this.buffer = new StringBuilder();
        }
    }

    public MutableText(MutableText builder) {
        this.cachedString = null;
        if (builder != null) {
            this.buffer = new StringBuilder(builder.buffer.toString());
        } else {
            this.buffer = new StringBuilder();
        }
    }

    public static MutableText fromOTString(OtString text) {
        return text == null ? new MutableText((String) null) : new MutableText(text.value);
    }

    public static void removeCharAt(char[] chars, int length, int index) {
        if (index < length && index >= 0) {
            System.arraycopy(chars, index + 1, chars, index, length - (index + 1));
            chars[length - 1] = '\u0000';
        }
    }

    public static MutableText format(String formatString, Object... args) {
        return new MutableText(String.format(Locale.ROOT, formatString, args));
    }

    public static String charClassOf(String allowedChars) {
        String classExpression = "[";

        for (int index = 0; index < allowedChars.length(); ++index) {
            classExpression = ShapePathAndStringHelpers.newBuilderTwoStrings(classExpression, Character.isLetterOrDigit(allowedChars.charAt(index)) ? "" : "\\").append(allowedChars.charAt(index)).toString();
        }

        return ShapePathAndStringHelpers.concatTwoStrings(classExpression, "]");
    }

    @Override
    public final String getText() {
        return this.buffer.toString();
    }

    public final void appendChar(char value) {
        this.buffer.append(value);
        this.cachedString = null;
    }

    @Override
    public final boolean CanCompare(SearchableItem other, String filter) {
        return other instanceof MutableText && filter == null;
    }

    public final void Clear() {
        this.buffer.setLength(0);
        this.cachedString = null;
    }

    public final void appendSubstring(int length, int start, String source) {
        if (source != null && length > -1 && length <= source.length()) {
            this.appendString(source.substring(length, Math.min(start + length, source.length())));
            this.cachedString = null;
        }
    }

    public final void appendString(String value) {
        if (value != null) {
            this.buffer.append(value);
            this.cachedString = null;
        }
    }

    public final void appendText(MutableText value) {
        if (value != null) {
            String text = value.buffer.toString();
            this.buffer.append(text);
            this.cachedString = null;
        }
    }

    public final void appendOTString(OtString value) {
        if (value != null) {
            this.buffer.append(value.value);
            this.cachedString = null;
        }
    }

    public final void appendDecimal(double value) {
        this.appendString(String.format("%.1f", value));
        this.cachedString = null;

    }

    public final void appendFormat(String formatString, Object... args) {
        this.appendString(String.format(Locale.ROOT, formatString, args));
    }

    @Override
    public final boolean IsEqual(ComparableObject other) {
        if (other instanceof OTStringLike) {
            OTStringLike otherString = (OTStringLike) other;
            return otherString != null ? this.containsText(otherString.getText()) : false;
        } else {
            return false;
        }
    }

    public final void appendInt(int value) {
        this.buffer.append(value);
        this.cachedString = null;
    }

    public final void appendLong(long value) {
        this.buffer.append(value);
        this.cachedString = null;
    }

    public final void appendHexByte(int value) {
        StringBuilder builder = this.buffer;
        String text = Integer.toHexString(value).toUpperCase(Locale.ROOT);
        if (text.length() < 2) {
            builder.append("0");
        }

        builder.append(text);
        this.cachedString = null;
    }

    @Override
    public final int Length() {
        return this.buffer.length();
    }

    public final void changeCase(boolean preserveFirstLetter) {
        String source = this.buffer.toString();
        String result = StringUtil.transformCase(source, preserveFirstLetter);
        this.setString(result);
    }

    public final void replaceFinalLetters() {
        MutableText output = new MutableText();

        for (int index = 0; index < this.Length(); ++index) {
            if (index != this.Length() - 1
                && this.charAtIndex(index + 1) != ' '
                && this.charAtIndex(index + 1) != '%'
                && this.charAtIndex(index + 1) != '@'
                && this.charAtIndex(index + 1) != '־'
                && this.charAtIndex(index + 1) != 160) {
                output.appendChar(this.charAtIndex(index));
            } else {
                switch (this.charAtIndex(index)) {
                case '\u05e6':
                    output.appendChar('\u05e5');
                    break;
                case 'פ':
                    output.appendChar('ף');
                    break;
                case 'נ':
                    output.appendChar('ן');
                    break;
                case 'מ':
                    output.appendChar('ם');
                    break;
                case '\u05db':
                    output.appendChar('\u05da');
                    break;
                case 'σ':
                    output.appendChar('ς');
                    break;
                default:
                    output.appendChar(this.charAtIndex(index));
                }
            }
        }

        this.assign(output);
    }

    public final void normalize(boolean lowerCase) {
        String normalized = Normalizer.normalize(this.toCachedString(), Normalizer.Form.NFC);
        this.setString(lowerCase ? normalized.toLowerCase(Locale.ROOT) : normalized);
    }

    public final void cleanup() {
        this.setString(StringUtil.normalize(this.toCachedString(), false));
    }

    public final void normalizeLetters() {
        String normalized = this.toCachedString();
        normalized = normalized.replace('\ufb2a', '\ufb2a');
        normalized = normalized.replace('\ufb2b', 'ש');
        this.setString(normalized);
    }

    public final OtString substringOT(int start, int length) {
        String cachedValue = this.toCachedString();
        return start >= 0 && start <= cachedValue.length() && length <= cachedValue.length() && length >= 0 && length >= start
            ? new OtString(this.toCachedString().substring(start, length))
            : null;
    }

    public final boolean endsWithIgnoreCase(String suffix, boolean unused) {
        if (suffix == null) {
            return false;
        } else {
            String source = this.toCachedString();
            return source.regionMatches(true, source.length() - suffix.length(), suffix, 0, suffix.length());
        }
    }

    public final boolean equalsWithCase(String value, boolean caseSensitive) {
        String source = this.toCachedString();
        if (value != null) {
            if (source == null) {
                return false;
            } else if (!caseSensitive) {
                return source.equalsIgnoreCase(value);
            } else {
                return source.equals(value);
            }
        } else {
            return source == null;
        }
    }

    public final ElementList splitToList(char separator) {
        String pattern = "[" + separator + "]";
        ElementList result = new ElementList();
        String source = this.toCachedString();
        if (source.isEmpty()) {
            return result;
        } else {
            String[] parts = source.split(pattern);

            for (int index = 0; index < parts.length; ++index) {
                if (!parts[index].isEmpty()) {
                    result.add(new OtString(parts[index]));
                }
            }

            return result;
        }
    }

    @Override
    public final boolean containsText(String value) {
        return value != null ? this.equalsWithCase(value, true) : false;
    }

    public final MutableText sha256() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(this.toCachedString().getBytes());
            ByteStore2 hash = new ByteStore2(hashBytes, hashBytes.length, true);
            int newLength = hashBytes.length;
            int capacity = hash.capacity;
            if (newLength > capacity) {
                hash.length = capacity;
            } else {
                hash.length = newLength;
            }

            String hex = ByteStore2.toHexString(hash.bytes, hash.length);
            return new MutableText(new MutableText(hex));
        } catch (Exception exception) {
            otLogger.Instance().LogException("ov", "Couldn't generate sha256 hash", exception);
            return null;
        }
    }

    @Override
    public final JsonValueNode ToJsonValue() {
        return new JsonScalarValue(this.buffer.toString());
    }

    @Override
    public final OtString ToOTString() {
        return new OtString(this);
    }

    public final int indexOfChar(char value, int startIndex) {
        return startIndex >= 0 && startIndex <= this.buffer.length() ? this.toCachedString().indexOf(value, startIndex) : -1;
    }

    public final int indexOfAnyChar(int startIndex, String chars) {
        int[] indexes = new int[chars.length()];
        String source = this.toCachedString();
        if (startIndex > -1) {
            int index;
            for (index = 0; index < chars.length(); ++index) {
                indexes[index] = source.indexOf(chars.charAt(index), startIndex);
            }

            Arrays.sort(indexes);

            for (index = 0; index < chars.length(); ++index) {
                int value = indexes[index];
                if (value > -1) {
                    return value;
                }
            }
        }

        return -1;
    }

    public final void insertAt(int index, String value) {
        if (value != null && index <= this.buffer.length()) {
            this.buffer.insert(index, value);
            this.cachedString = null;
        }

    }

    public final int lastIndexOfChar(char value) {
        String search = "" + value;
        return this.buffer.lastIndexOf(search, this.buffer.length());
    }

    public final void deleteCharAt(int index) {
        if (index > -1 && index < this.buffer.length()) {
            this.buffer.deleteCharAt(index);
            this.cachedString = null;
        }
    }

    public final void deleteRange(int start, int length) {
        int endIndex = length + start;
        if (endIndex <= this.buffer.length() && start > -1 && length > 0) {
            this.buffer.delete(start, endIndex);
            this.cachedString = null;
        }
    }

    public final boolean replaceAll2(String pattern, String n, boolean caseSensitive) {
        if (pattern.isEmpty()) {
            return false;
        } else if (!caseSensitive || this.toCachedString().contains(pattern)) {
            if (!caseSensitive) {
                String lowered = this.toCachedString().toLowerCase(Locale.ROOT);
                if (!lowered.contains(pattern.toLowerCase(Locale.ROOT))) {
                    return false;
                }
            }

            Pattern pt = Pattern.compile(pattern, 80 | (!caseSensitive ? 2 : 0));
            Matcher m = pt.matcher(this);
            this.setString(m.replaceAll(Matcher.quoteReplacement(n)));
            return true;
        } else {
            return false;
        }
    }

    public final void setCharAt(char value, int index) {
        if (index > -1 && index < this.buffer.length()) {
            this.buffer.setCharAt(index, value);
            this.cachedString = null;
        }
    }

    @Override
    public final MutableText asStringBuilder() {
        return new MutableText(this);
    }

    public final void keepSubstring(int startIndex, int length) {
        String newString = null;

        try {
            newString = this.toCachedString().substring(startIndex, length + startIndex);
        } catch (Exception exception) {
            otLogger.Instance().LogException("ov", "couldn't set to substring", exception);
            newString = "";
        }

        if (newString != null) {
            this.setString(newString);
        }

    }

    @Override
    public final char charAt(int index) {
        return this.charAtIndex(index);
    }

    @Override
    public final char charAtIndex(int index) {
        try {
            return this.buffer.charAt(index);
        } catch (Exception exception) {
            otLogger.Instance().LogException("ov", "CharAt failed", exception);
            throw new otException("Index is out of bounds");
        }
    }

    public final boolean startsWithIgnoreCase(String prefix) {
        if (prefix != null) {
            String source = this.toCachedString();
            return source.regionMatches(true, 0, prefix, 0, prefix.length());
        } else {
            return false;
        }
    }

    public final void replaceWith(String value) {
        this.buffer.setLength(0);
        this.buffer.append("");
        this.cachedString = null;
        if (value != null) {
            this.buffer.append(value);
        }

    }

    public final void assign(MutableText value) {
        if (value == null || !value.equals(this)) {
            this.buffer.setLength(0);
            this.buffer.append("");
            this.cachedString = null;
            if (value != null) {
                String text = value.buffer.toString();
                this.buffer.append(text);
            }

        }
    }

    public final void assignOT(OtString value) {
        this.buffer.setLength(0);
        this.buffer.append("");
        this.cachedString = null;
        if (value != null) {
            this.buffer.append(value.value);
        }

    }

    public final void assignPrefix(MutableText value, int length) {
        String text = value.buffer.toString();
        this.buffer.setLength(0);
        this.buffer.append("");
        this.cachedString = null;
        if (text != null) {
            this.buffer.append(text.substring(0, Math.min(length, text.length())));
        }

    }

    public final OtString subOTString(int start, int length) {
        String cachedValue = this.toCachedString();
        return start >= 0 && start <= cachedValue.length() && length <= cachedValue.length() && length >= 0 && length >= start
            ? new OtString(this.toCachedString().substring(start, length))
            : null;
    }

    public final void toLowerCaseText() {
        this.setString(this.toCachedString().toLowerCase(Locale.ROOT));
    }

    public final void trimTrailing(String charactersToTrim) {
        boolean removed;
        do {
            if (this.buffer.length() <= 0) {
                return;
            }

            removed = false;

            for (int index = 0; !removed && index < charactersToTrim.length(); ++index) {
                if (this.buffer.charAt(this.buffer.length() - 1) == charactersToTrim.charAt(index)) {
                    this.buffer.deleteCharAt(this.buffer.length() - 1);
                    this.cachedString = null;
                    removed = true;
                }
            }
        } while(removed);

    }

    public final void trimPunctuation() {
        this.trimLeading("+=!@#$%^&()-_?/\\|\"'<,>.:;{}[]~`*");
        this.trimTrailing("+=!@#$%^&()-_?/\\|\"'<,>.:;{}[]~`*");
    }

    @Override
    public final int length() {
        return this.buffer.length();
    }

    public final void trimLeading(String charactersToTrim) {
        boolean removed;
        do {
            if (this.buffer.length() <= 0) {
                return;
            }

            removed = false;

            for (int index = 0; !removed && index < charactersToTrim.length(); ++index) {
                if (this.buffer.charAt(0) == charactersToTrim.charAt(index)) {
                    this.buffer.deleteCharAt(0);
                    this.cachedString = null;
                    removed = true;
                }
            }
        } while(removed);

    }

    public final void trimWhitespace() {
        if (this.buffer.length() != 0) {
            while(this.buffer.length() > 0 && Character.isWhitespace(this.buffer.charAt(0))) {
                this.buffer.deleteCharAt(0);
                this.cachedString = null;
            }

            while(this.buffer.length() > 0 && Character.isWhitespace(this.buffer.charAt(this.buffer.length() - 1))) {
                this.buffer.deleteCharAt(this.buffer.length() - 1);
                this.cachedString = null;
            }

        }
    }

    public final String toCachedString() {
        if (this.cachedString == null) {
            this.cachedString = this.buffer.toString();
        }

        return this.cachedString;
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return this.subOTString(start, end);
    }

    public final void setString(String s) {
        this.buffer.setLength(0);
        if (s != null) {
            this.buffer.append(s);
        }

        this.cachedString = s;
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }
}
