package unnamed;

import quabevio.melvovio.fragments.annotations.models.dataModels.VerseParserDelegate;

import core.otFoundation.exception.otException;

public class VerseReferenceParser extends ComparableObject {
    public final Object lock;
    public CharTrieNode rootNode;
    public CancelToken cancelToken;
    public int book;
    public int chapter;
    public int verse;
    public int endBook;
    public int endChapter;
    public int endVerse;
    public int startIndex;
    public int endIndex;
    public boolean found;
    public boolean pendingList;
    public boolean continuation;

    public static VerseReferenceParser current = null;
    public static final LazyValue configSource = new LazyValue(new ScriptTask(7));

    public VerseReferenceParser() {
        lock = new Object();
        rootNode = null;
        cancelToken = null;
        CharTrieNode currentNode = null;
        boolean isTerminal = false;
        int bookNumber = 1;
        String referenceText = (String) configSource.get();
        int length = referenceText.length();
        int i = 0;
        // Builds the book-name trie: each line is one book, its names separated by commas
        while (i < length) {
            int nextIndex = i + 1;
            if (nextIndex < length) {
                char peek = referenceText.charAt(nextIndex);
                if (peek == ',') {
                    isTerminal = true;
                }
                if (peek == '\n') {
                    isTerminal = true;
                }
            } else {
                isTerminal = true;
            }
            char c = referenceText.charAt(i);
            if (c != '\n') {
                if (c != ',') {
                    if (rootNode == null) {
                        currentNode = new CharTrieNode('\u0000', false, 0);
                        rootNode = currentNode;
                    }
                    CharTrieNode childNode;
                    if (currentNode == null) {
                        childNode = null;
                    } else {
                        childNode = currentNode.findChild(c);
                        if (childNode == null) {
                            childNode = new CharTrieNode(c, isTerminal, bookNumber);
                            currentNode.children.add(childNode);
                            currentNode.children.sortByDefault();
                        } else if (isTerminal) {
                            childNode.terminal = isTerminal;
                            childNode.count = bookNumber;
                        }
                    }
                    if (isTerminal) {
                        currentNode = rootNode;
                    } else {
                        currentNode = childNode;
                    }
                    isTerminal = false;
                }
            } else {
                bookNumber++;
            }
            i = nextIndex;
        }
        book = -1;
        chapter = -1;
        verse = 1;
        endBook = -1;
        endChapter = -1;
        endVerse = 1;
        startIndex = -1;
        endIndex = -1;
        pendingList = false;
        continuation = false;
    }

    public final boolean parseFrom(int position, String text) {
        int flag1 = 1;
        int flag2 = 0;
        int rangeRestartIndex = -1;
        if (!pendingList || continuation) {
            verse = -1;
        }
        endVerse = -1;
        int index = position;
        int length = text.length();
        CharTrieNode node = rootNode;
        found = false;
        while (!found && flag2 == 0 && index < length && !cancelToken.cancelled.get()) {
            startIndex = index;
            int nextIndex = index + 1;
            char ch = text.charAt(index);
            if (WordTagger.isNumericToken(ch) || WordTagger.isWordToken(ch)) {
                index = nextIndex;
                flag1 = 1;
            } else {
                if (pendingList) {
                    if (ch < '0' || ch > '9') {
                        pendingList = false;
                    } else {
                        // a list item starting with a digit may still be a numbered book name
                        CharTrieNode scanNode = rootNode;
                        int scanIndex = nextIndex;
                        while (scanNode != null) {
                            scanNode = scanNode.findChild(ch);
                            if (scanNode == null) {
                                break;
                            }
                            boolean scanTerminal = scanNode.terminal;
                            if (scanIndex < length) {
                                ch = text.charAt(scanIndex);
                            } else {
                                ch = '\u0000';
                            }
                            scanIndex++;
                            if (scanTerminal && isSeparator(ch)) {
                                pendingList = false;
                                break;
                            }
                        }
                        if (index == 0 || text.charAt(index - 1) == '\n') {
                            pendingList = false;
                        }
                        ch = text.charAt(index);
                        node = rootNode;
                    }
                }
                int chapterFlag;
                if (flag1 != 0 && !pendingList) {
                    chapterFlag = 0;
                    int afterIndex;
                    for (; node != null && nextIndex < length; nextIndex = afterIndex) {
                        node = node.findChild(ch);
                        if (node == null) {
                            break;
                        }
                        boolean terminal = node.terminal;
                        if (ch == ' ' && !terminal) {
                            chapterFlag = 1;
                        } else {
                            chapterFlag = 0;
                        }
                        afterIndex = nextIndex + 1;
                        ch = text.charAt(nextIndex);
                        if (terminal && isSeparator(ch)) {
                            // skip the separators after the book name
                            while (true) {
                                nextIndex = afterIndex;
                                if (!isSeparator(ch) || nextIndex >= length) {
                                    break;
                                }
                                afterIndex = nextIndex + 1;
                                ch = text.charAt(nextIndex);
                            }
                            book = node.count;
                            chapter = -1;
                            verse = -1;
                            endBook = book;
                            endChapter = -1;
                            endVerse = -1;
                            pendingList = false;
                            continuation = false;
                            found = true;
                            break;
                        }
                    }
                    continuation = false;
                } else {
                    chapterFlag = 0;
                }
                if (found || pendingList) {
                    boolean isSingleBook = isSingleChapterBook(book);
                    boolean isVerseOnly = !isSingleBook;
                    boolean wasPendingList = pendingList;
                    if (wasPendingList && verse != -1) {
                        isVerseOnly = false;
                    }
                    pendingList = false;
                    int sawDigit = 0;
                    int numberAccumulator = 0;
                    boolean isFirstNumberList = true;
                    while (((ch >= '0' && ch <= '9') || ch == ' ' || ch == '\t' || isDash(ch) || ch == ',' || ch == '.' || ch == ';' || ch == ':') && !pendingList) {
                        int endIncrement;
                        if (ch >= '0' && ch <= '9') {
                            numberAccumulator++;
                            if (isVerseOnly) {
                                if (isFirstNumberList) {
                                    if (numberAccumulator == 1) {
                                        chapter = digitValue(ch);
                                    } else {
                                        chapter = chapter * 10 + digitValue(ch);
                                    }
                                } else if (numberAccumulator == 1) {
                                    endChapter = digitValue(ch);
                                } else {
                                    endChapter = endChapter * 10 + digitValue(ch);
                                }
                            } else if (isFirstNumberList) {
                                if (numberAccumulator == 1) {
                                    verse = digitValue(ch);
                                } else {
                                    verse = verse * 10 + digitValue(ch);
                                }
                            } else if (numberAccumulator == 1) {
                                endVerse = digitValue(ch);
                            } else {
                                endVerse = endVerse * 10 + digitValue(ch);
                            }
                            endIncrement = 0;
                            sawDigit = 1;
                        } else {
                            if (numberAccumulator > 0) {
                                endIncrement = 1;
                            } else {
                                endIncrement = 0;
                            }
                            numberAccumulator = 0;
                        }
                        boolean pendingVerseOnly;
                        if (ch != ':' && ch != '.') {
                            pendingVerseOnly = isVerseOnly;
                        } else {
                            boolean startsNumber = nextIndex < length
                                    && text.charAt(nextIndex) >= '0' && text.charAt(nextIndex) <= '9';
                            boolean handledVerseToken;
                            if (!isVerseOnly && startsNumber && (isSingleBook || wasPendingList || !isFirstNumberList)) {
                                if (isFirstNumberList) {
                                    chapter = verse;
                                } else if (endVerse != -1) {
                                    endChapter = endVerse;
                                }
                                handledVerseToken = true;
                            } else {
                                handledVerseToken = isVerseOnly;
                            }
                            if (sawDigit != 0) {
                                isVerseOnly = handledVerseToken;
                                pendingVerseOnly = false;
                            } else {
                                pendingVerseOnly = isVerseOnly;
                                isVerseOnly = handledVerseToken;
                            }
                        }

                        if (isDash(ch)) {
                            endChapter = chapter;
                            endVerse = verse;
                            rangeRestartIndex = nextIndex + 1;
                            isFirstNumberList = false;
                        }

                        if (ch == ',' || ch == ';') {
                            pendingList = true;
                            continuation = pendingVerseOnly;
                        }

                        if ((endIncrement != 0 && isVerseOnly && pendingList && (WordTagger.isWordToken(ch) || (WordTagger.isNumericToken(ch) && ch != ':' && ch != '.'))) || ((sawDigit != 0 && WordTagger.isWordToken(ch))
                                || (endIncrement != 0 && ((!isVerseOnly && WordTagger.isNumericToken(ch) && !isDash(ch))
                                        || (isVerseOnly && WordTagger.isNumericToken(ch) && ch != ':' && ch != '.' && !isDash(ch)))))) {
                            isVerseOnly = pendingVerseOnly;
                            break;
                        }

                        if (nextIndex < length) {
                            ch = text.charAt(nextIndex);
                        } else {
                            ch = '\u0000';
                        }
                        nextIndex++;
                        isVerseOnly = pendingVerseOnly;
                    }

                    if (verse == -1 && chapter > 0) {
                        verse = 1;
                    }
                    if (isVerseOnly) {
                        found = ChapterIndex.getInstance().isValidReference(book, chapter, verse);
                        if (!found) {
                            nextIndex--;
                        }
                        if (!isFirstNumberList) {
                            endVerse = ChapterIndex.getInstance().lastVerseOf(endBook, endChapter);
                            found = ChapterIndex.getInstance().isValidReference(endBook, endChapter, endVerse);
                        }
                    } else {
                        if (isSingleChapterBook(book) && chapter == -1) {
                            chapter = 1;
                        }
                        found = ChapterIndex.getInstance().isValidReference(book, chapter, verse);
                        if (!isSingleChapterBook(book) || found) {
                            if (!isFirstNumberList && found) {
                                if (endVerse == -1) {
                                    endVerse = ChapterIndex.getInstance().lastVerseOf(endBook, endChapter);
                                }
                                if (!ChapterIndex.getInstance().isValidReference(endBook, endChapter, endVerse)) {
                                    endBook = book;
                                    endChapter = chapter;
                                    endVerse = verse;
                                    nextIndex = rangeRestartIndex;
                                }
                            }
                        } else {
                            nextIndex--;
                        }
                    }
                }

                if (node == null) {
                    if (!WordTagger.isWordToken(ch)) {
                        flag1 = 0;
                    }
                    boolean shouldRewind =
                            ch == '"' || ch == '#' || ch == '/' || ch == '{' || ch == '}' || ch == '~'
                                    || ch == '&' || ch == '\'' || ch == '(' || ch == ')' || ch == '*' || ch == '+'
                                    || ch == '<' || ch == '=' || ch == '>'
                                    || ch == '[' || ch == '\\' || ch == ']' || ch == '^' || ch == '_' || ch == '`';

                    if (shouldRewind) {
                        nextIndex--;
                    }

                    if (nextIndex > 0 && chapterFlag != 0) {
                        nextIndex--;
                        flag1 = 1;
                    }
                }

                index = nextIndex;
                if (node != rootNode) {
                    node = rootNode;
                }

                flag2 = index >= length ? 1 : 0;

                if (found) {
                    if (WordTagger.isNumericToken(text.charAt(index - 2)) || WordTagger.isWordToken(text.charAt(index - 2))) {
                        endIndex = index - 2;
                    } else {
                        endIndex = index - 1;
                    }
                }
            }
        }
        return found;
    }

    public final void reportTo(VerseParserDelegate delegate) {
        if (endVerse == -1) {
            endBook = book;
            endChapter = chapter;
            endVerse = verse;
        }
        if (delegate == null) {
            throw new otException("Parsing without a delegate is now deprecated.");
        } else {
            delegate.DidFindVerseReference(book, chapter, verse, endBook, endChapter, endVerse,
                    startIndex, endIndex);
        }
    }

    public static boolean isSingleChapterBook(int bookType) {
        return bookType == 31 || bookType == 57 || bookType == 73
                || bookType == 80 || bookType == 81
                || bookType == 63 || bookType == 64 || bookType == 65;
    }

    public static boolean isSeparator(char ch) {
        return ch == ' ' || ch == '.' || ch == '\t';
    }

    public static boolean isDash(char ch) {
        return ch == '-' || ch == 8212 || ch == 8211 || ch == 8210
                || ch == 8213 || ch == 8208 || ch == 8209;
    }

    public static int digitValue(char ch) {
        return ch - '0';
    }
}
