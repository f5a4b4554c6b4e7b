package unnamed;

/**
 * Splits text into words, whitespace and punctuation and reports each piece to its listener.
 * Text may arrive in several chunks (one per text node): a word that runs on from one chunk into
 * the next is one word, reported by one DidStartWord, a DidFindTextInWord for each part and one
 * DidEndWord when a separator or the end of the text (finish) closes it. DRM word tokens
 * "|#...#|" in the text are replaced by the words the listener gives for their ids.
 */
public final class WordTagger extends ComparableObject {
    public WordSegmentListener listener;

    private boolean inWord;
    private final MutableText currentWord = new MutableText();
    private ElementList wordParts = new ElementList();
    private int wordOffset;

    /** A letter or a combining mark (vowel points, accents). */
    public static boolean isWordToken(char ch) {
        int type = Character.getType(ch);
        return Character.isLetter(ch) || type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK;
    }

    public static boolean isNumericToken(char ch) {
        return Character.isDigit(ch);
    }

    private static boolean isWordChar(String text, int i) {
        char ch = text.charAt(i);
        if (isWordToken(ch) || isNumericToken(ch)) {
            return true;
        }
        // an apostrophe between two word chars belongs to the word ("don't")
        return (ch == '\'' || ch == '\u2019') && i > 0 && i + 1 < text.length()
                && (isWordToken(text.charAt(i - 1)) || isNumericToken(text.charAt(i - 1)))
                && (isWordToken(text.charAt(i + 1)) || isNumericToken(text.charAt(i + 1)));
    }

    private static boolean isSpace(char ch) {
        return Character.isWhitespace(ch) || ch == '\u00a0';
    }

    /**
     * The pieces of the text in order: words only when wordsOnly, otherwise also each run of
     * whitespace and each run of punctuation.
     */
    public static ObjectList splitWords(OtString text, boolean wordsOnly) {
        ObjectList result = new ObjectList();
        if (text == null) {
            return result;
        }
        String s = text.value;
        int i = 0;
        while (i < s.length()) {
            int start = i;
            if (isWordChar(s, i)) {
                while (i < s.length() && isWordChar(s, i)) {
                    i++;
                }
                result.items.add(new OtString(s.substring(start, i)));
            } else {
                boolean space = isSpace(s.charAt(i));
                while (i < s.length() && !isWordChar(s, i) && isSpace(s.charAt(i)) == space) {
                    i++;
                }
                if (!wordsOnly) {
                    result.items.add(new OtString(s.substring(start, i)));
                }
            }
        }
        return result;
    }

    public static ObjectList tagWords(OtString text, boolean wordsOnly) {
        return splitWords(text, wordsOnly);
    }

    /** Forgets any open word; the next text starts fresh. */
    public void reset() {
        this.inWord = false;
        this.currentWord.Clear();
        this.wordParts = new ElementList();
        this.wordOffset = 0;
    }

    public void start() {
        reset();
    }

    public void restart() {
        reset();
    }

    public void begin() {
        reset();
    }

    /** Closes the open word, if any. */
    public void finish() {
        endWord(null, this.wordOffset);
    }

    public void end() {
        finish();
    }

    public void flush() {
        finish();
    }

    public void addText(OtString text, ValueHashTable info) {
        tagText(text, info);
    }

    public void tagText(OtString text, ValueHashTable info) {
        if (text == null) {
            return;
        }
        String s = decryptTokens(text.value, info);
        OtString whole = new OtString(s);
        int i = 0;
        while (i < s.length()) {
            int start = i;
            if (isWordChar(s, i)) {
                while (i < s.length() && isWordChar(s, i)) {
                    i++;
                }
                OtString part = new OtString(s.substring(start, i));
                if (!this.inWord) {
                    this.inWord = true;
                    this.wordOffset = start;
                    if (this.listener != null) {
                        this.listener.DidStartWordAtOffsetInString(this, start, whole, info);
                    }
                }
                this.currentWord.appendOTString(part);
                this.wordParts.add(part);
                if (this.listener != null) {
                    this.listener.DidFindTextInWordAtOffsetInString(this, part, start, whole, info);
                }
            } else {
                endWord(whole, start);
                boolean space = isSpace(s.charAt(i));
                while (i < s.length() && !isWordChar(s, i) && isSpace(s.charAt(i)) == space) {
                    i++;
                }
                OtString run = new OtString(s.substring(start, i));
                if (this.listener != null) {
                    if (space) {
                        this.listener.DidFindWhitespaceAtOffsetInString(this, run, start, whole, info);
                    } else {
                        this.listener.DidFindPunctuationAtOffsetInString(this, run, start, whole, info);
                    }
                }
            }
        }
    }

    private void endWord(OtString text, int offset) {
        if (!this.inWord) {
            return;
        }
        OtString word = new OtString(this.currentWord.buffer.toString());
        ElementList parts = this.wordParts;
        this.inWord = false;
        this.currentWord.Clear();
        this.wordParts = new ElementList();
        if (this.listener != null) {
            this.listener.DidEndWordAtOffsetInString(this, word, offset, text, parts);
        }
    }

    /** Replaces each complete "|#...#|" token with the listener's text for its word id. */
    private String decryptTokens(String s, ValueHashTable info) {
        if (this.listener == null || s.indexOf("|#") < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int open = s.indexOf("|#", i);
            int close = open < 0 ? -1 : s.indexOf("#|", open + 2);
            if (open < 0 || close < 0) {
                out.append(s, i, s.length());
                break;
            }
            out.append(s, i, open);
            int p = open + 2;
            while (p < close && s.charAt(p) == '@') {
                p++;
            }
            long id = 0;
            boolean valid = true;
            for (int k = p; k < close; k++) {
                int digit = s.charAt(k) - 64;
                if (digit < 0 || digit > 58) {
                    valid = false;
                    break;
                }
                id = id * 59 + digit;
            }
            String word = valid ? this.listener.TextForDecryptWordId(this, (int) id,
                    new OtString(s.substring(open, close + 2)), info) : null;
            out.append(word != null ? word : s.substring(open, close + 2));
            i = close + 2;
        }
        return out.toString();
    }
}
