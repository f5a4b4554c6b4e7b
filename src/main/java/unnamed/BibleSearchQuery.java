/*
 * Loads a book's search index from its stored file, turns a user query string into the marked-up
 * form the resolver evaluates, and wraps the matching sections for display. The constructor reads
 * every sub-index up front into one TextResolver held in index. Searching works only when that
 * load left its stopped flag true. search collects the requested book numbers and hands off to
 * searchWithVerses. That method rewrites the query in several passes (whitespace, word tagging,
 * g/h number and Greek or Hebrew markers, operator words, quoted phrases), resolves it, and keeps
 * only sections in the requested books.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;

public final class BibleSearchQuery extends ComparableObject {
	/**
	 * Shared by every search; searchWithVerses calls selectIndex on it before reading ids and
	 * scales at its index field.
	 */
	public TextResolver index = null;
	public final long bookId;

	public BibleSearchQuery(DatabaseStore store, long bookId) {
		this.bookId = bookId;
		{
			TextResolver TextResolver = new TextResolver();
			TextResolver.limit = bookId;
			TextResolver.lexers = null;
			TextResolver.scales = null;
			TextResolver.sessions = null;
			// The defaults describe one unloaded sub-index; stopped set to true marks the load as
			// still usable and is cleared on any format or read failure.
			TextResolver.index = 0;
			TextResolver.count = 1;
			TextResolver.stopped = true;
			TextResolver.ids = null;

			AbstractFile file = AbstractFile.CreateInstance();
			try {
				file.SetFileReference(store);
				file.OpenReadonly();
				// Offsets are relative to where the file opens, so an encryption header moves the
				// start of the index data by the length it reports.
				int baseOffset = file.Tell();
				IntValue value = new IntValue();
				int vali = 0;
				int readOffset = baseOffset;
				// Skip the optional encryption header
				if (EncryptedInputStream.checkMagic(file, null) && EncryptedInputStream.readHeader(file, null, null, value)) {
					readOffset = baseOffset + value.number;
				}
				file.Seek(readOffset, 0);
				byte[] scratch = new byte[4];
				// A header of 2 or more means an explicit list of sub-index ids follows, 1 means a
				// single sub-index with id 0, and anything lower marks the file as unusable.
				int indexHeader = ByteBufferReader.readBigEndianInt(file, scratch);
				if (indexHeader >= 2) {
					TextResolver.count = ByteBufferReader.readBigEndianInt(file, scratch);
					// A negative count falls back to one id so the array allocation cannot fail.
					if (TextResolver.count < 0) {
						TextResolver.count = 1;
					}
					TextResolver.ids = new int[TextResolver.count];
					for (int j = 0; j < TextResolver.count; j++) {
						TextResolver.ids[j] = ByteBufferReader.readBigEndianInt(file, scratch);
					}
					// Both layouts use nine ints after the header. With count 3, one count int and
					// three ids are read and 8 - 3 = 5 more are skipped below; the single-index
					// layout skips all nine. A count above 8 makes this negative, and nothing is
					// skipped.
					vali = 8 - TextResolver.count;
				} else if (indexHeader >= 1) {
					TextResolver.count = 1;
					TextResolver.ids = new int[TextResolver.count];
					TextResolver.ids[0] = 0;
					vali = 9;
				} else {
					TextResolver.stopped = false;
				}
				if (TextResolver.stopped) {
					// Starts on sub-index 0; each search later selects its own.
					TextResolver.selectIndex(0);
					for (int k = 0; k < vali; k++) {
						ByteBufferReader.readBigEndianInt(file, scratch);
					}
					// Each sub-index is a compressed text block, a verse offset table and a binary
					// search wrapper over that table, read from the stream in that order.
					TextResolver.lexers = new BlockCompressor[TextResolver.count];
					TextResolver.scales = new VerseOffsetIndex[TextResolver.count];
					TextResolver.sessions = new BinarySearchIndex[TextResolver.count];
					for (int j = 0; j < TextResolver.count; j++) {
						TextResolver.sessions[j] = null;
						TextResolver.scales[j] = null;
						TextResolver.lexers[j] = null;
					}
					int i = 0;
					while (true) {
						if (i >= TextResolver.count) {
							System.gc();
							break;
						}
						TextResolver.lexers[i] = new BlockCompressor(file);
						// A bad block or table stops the load and clears stopped, so later
						// searches return null; the entries after it stay null.
						if (!TextResolver.lexers[i].valid) {
							TextResolver.stopped = false;
							break;
						}
						TextResolver.scales[i] = new VerseOffsetIndex(file);
						if (!TextResolver.scales[i].isValid) {
							TextResolver.stopped = false;
							break;
						}
						TextResolver.sessions[i] = new BinarySearchIndex(TextResolver.scales[i]);
						i = i + 1;
					}
				}
			} finally {
				// The file is disposed whether or not reading threw.
				if (file != null) {
					file.Dispose();
				}
			}
			// Assigned even when loading failed, so index is set once the constructor returns and
			// its stopped flag tells whether it can be searched.
			index = TextResolver;
		}
	}
	
	/**
	 * Throws when the settings are null. With a filter present, its book numbers are copied into
	 * an IntArray; no filter or an empty list passes null, so results are not narrowed by book.
	 */
	public final VerseRangeResolver search(TemplateSettings templateSettings) {
		if (templateSettings == null) {
			throw new otArgumentNullException("searchParam");
		}
		int bookCount = 0;
		IntArray bookNumbers = (IntArray)null;
		SearchFilter filter = templateSettings.getObject();
		if (filter != null) {
			ObjectList boxes = templateSettings.getObject().getBookNumbers();
			bookCount = boxes.items.size();
			bookNumbers = new IntArray(bookCount);
			for (int i = 0; i < bookCount; i++) {
				IntValue box = (IntValue)boxes.getItem(i);
				// A null entry is skipped and its slot is not written.
				if (box != null) {
					int boxed = box.number;
					bookNumbers.values[i] = boxed;
				}
			}
		}
		if (bookCount > 0) {
			return searchWithVerses(templateSettings, bookNumbers);
		} else {
			return searchWithVerses(templateSettings, (IntArray)null);
		}
	}

	/**
	 * Returns null when the index failed to load or the library does not know the book. Otherwise
	 * it normalises the query, rewrites it into marker syntax, resolves it against the sub-index
	 * chosen by the database type, and wraps the result. bookArray, when given, is sorted in place
	 * and limits results to those books.
	 */
	public final VerseRangeResolver searchWithVerses(TemplateSettings templateSettings, IntArray bookArray) {
		TextResolver TextResolver = index;
		if (TextResolver.stopped) {
			String name = templateSettings.name;
			Book book = otLibrary.getInstance().getDocumentInfo(bookId);
			if (book == null) {
				return (VerseRangeResolver)null;
			}
			TextResolver.selectIndex(templateSettings.getDatabaseType());
			boolean isBible = book.hasCategory("bible");
			TemplateSettings template = new TemplateSettings();
			template.name = name;
			template.setDatabaseType(templateSettings.getDatabaseType());
			String query = template.name;
			OtString queryStr = new OtString(query);
			// A display mode of 2 with a query that has no '(' is searched as a Bible even without
			// the bible category.
			if (templateSettings.displayMode == 2 && template.name != null && queryStr.indexOfChar('(', 0) < 0) {
				isBible = true;
			}
			int searchType = templateSettings.getSortOrder();
			// The marker rewriting below runs only for books with a positive default product id.
			boolean supportBooleanLogic = book.getDefaultProductId() > 0L;
			String inputQuery = template.name;
			int databaseType = template.databaseType;
			MutableText query1 = new MutableText(inputQuery);
			// buffer is the live builder behind query1, so every buffer.length() below sees the
			// length after each insert or delete.
			StringBuilder buffer = query1.buffer;
			OtString processedQuery = (OtString)null;
			if (buffer.length() <= 0) {
				processedQuery = new OtString(query1);
			} else {
				query1.trimWhitespace();
				query1.replaceAll2("\n", " ", false);
				query1.replaceAll2("\t", " ", false);
				query1.replaceAll2("\r", " ", false);
				// Repeats until no double space remains, since one pass can leave new pairs; the
				// next two loops likewise strip spaces just inside parentheses.
				while (true) {
					if (!query1.replaceAll2("  ", " ", false)) {
						break;
					}
				}
				while (true) {
					if (!query1.replaceAll2(" )", ")", false)) {
						break;
					}
				}
				while (true) {
					if (!query1.replaceAll2("( ", "(", false)) {
						break;
					}
				}
				char currentChar = 0;
				// Word tagging runs only on queries with no grouping, wildcard, quote or pipe
				// characters, and each tagged word is followed by a space.
				if (query1.indexOfAnyChar(0, "()[]*?\"|") < 0) {
					ObjectList termsTaggedStr = WordTagger.tagWords(new OtString(query1), false);
					if (termsTaggedStr != null) {
						query1.Clear();
						for (int h = 0; h < termsTaggedStr.items.size(); h++) {
							query1.appendOTString((OtString)termsTaggedStr.getItem(h));
							query1.appendString(" ");
						}
					}
				}
				query1.changeCase(false);
				if (supportBooleanLogic && query1.indexOfChar('[', 0) < 0) {
					// Makes sure the last word ends in a terminator the scan recognises: a space
					// is appended unless the query already ends in a space, quote or closing
					// parenthesis.
					if (query1.lastIndexOfChar(' ') != buffer.length() - 1) {
						currentChar = query1.charAtIndex(buffer.length() - 1);
						if (currentChar != '"' && currentChar != ')') {
							query1.appendString(" ");
						}
					}
					// bracketPos is the start of the current word and f the scan position.
					// ghinWord records that a '*[' prefix was opened and needs ']*' as its suffix.
					// inRPQuote is false while inside a quoted section.
					int bracketPos = 0;
					boolean ghinWord = false;
					boolean inRPQuote = true;
					int f = 0;
					while (f < buffer.length()) {
						currentChar = query1.charAtIndex(f);
						char wordStartChar;
						if (currentChar == '"') {
							inRPQuote = !inRPQuote;
						}
						if (currentChar == '(') {
							f++;
							bracketPos = f;
						} else if (currentChar == ' ' || currentChar == ')' || currentChar == '"' && inRPQuote) {
							wordStartChar = query1.charAtIndex(bracketPos);
							// A g/h word made of digits is marked with "*[" and padded to four digits
							if (wordStartChar == 'g' || wordStartChar == 'G' || wordStartChar == 'h' || wordStartChar == 'H') {
								// z stays true while every character except the last is a digit or
								// '*'; numberCount counts every digit, the last character
								// included.
								boolean z = true;
								boolean wordStartFormat3 = false;
								int numberCount = 0;
								int c = bracketPos + 1;
								while (true) {
									if (!z || c >= f) {
										break;
									}
									wordStartChar = query1.charAtIndex(c);
									if (wordStartChar == '*') {
										wordStartFormat3 = true;
									}
									if (c < f - 1) {
										if ((wordStartChar < '0' || wordStartChar > '9') && wordStartChar != '*') {
											z = false;
										}
									}
									if (wordStartChar >= '0' && wordStartChar <= '9') {
										numberCount++;
									}
									c++;
								}
								// For the word g25 followed by a space, with bracketPos 0 and f 3,
								// '*[' is put in front and f becomes 5. Two zeros after the g give
								// *[g0025 with f 7, and the suffix step below makes it *[g0025]*.
								// An uppercase G or H is lowercased first, and a '*' in the word
								// stops the padding.
								if (z && numberCount > 0) {
									wordStartChar = query1.charAtIndex(bracketPos);
									if (wordStartChar == 'G') {
										query1.deleteCharAt(bracketPos);
										query1.insertAt(bracketPos, "g");
									} else if (wordStartChar == 'H') {
										query1.deleteCharAt(bracketPos);
										query1.insertAt(bracketPos, "h");
									}
									query1.insertAt(bracketPos, "*[");
									f += 2;
									if (!wordStartFormat3) {
										int zeros = 4 - numberCount;
										int b = 0;
										while (b < zeros) {
											query1.insertAt(bracketPos + 3 + b, "0");
											f++;
											b++;
										}
									}
									ghinWord = true;
								}
							}
							// Greek or Hebrew words
							if ((wordStartChar >= 'Ͱ' && wordStartChar <= 'Ͽ') || (wordStartChar >= '֐' && wordStartChar <= '׿')) {
								// Only database type 1 gets the '*[' prefix; other types get just
								// a '[*' suffix.
								if (databaseType == 1) {
									query1.insertAt(bracketPos, "*[");
									f += 2;
									ghinWord = true;
								}
								boolean hghWord = false;
								while (true) {
									if (hghWord || f >= buffer.length()) {
										break;
									}
									currentChar = query1.charAtIndex(f);
									if (currentChar == ' ' || currentChar == ')' || (currentChar == '"' && inRPQuote)
											|| f == buffer.length() - 1) {
										// A final sigma at the end of the word, or just before a
										// trailing '*', becomes the medial form σ.
										if (f > 0 && query1.charAtIndex(f - 1) == 'ς') {
											query1.setCharAt('σ', f - 1);
										} else if (f > 1 && query1.charAtIndex(f - 1) == '*' && query1.charAtIndex(f - 2) == 'ς') {
											query1.setCharAt('σ', f - 2);
										}
										if (databaseType == 1) {
											query1.insertAt(f, "]*");
										} else {
											query1.insertAt(f, "[*");
										}
										f += 2;
										hghWord = true;
										ghinWord = false;
									} else {
										f++;
									}
								}
							} else {
								// Other words: leading spaces, quotes and closing parentheses are
								// skipped to find the real first character.
								wordStartChar = query1.charAtIndex(bracketPos);
								int startpos = bracketPos;
								while (startpos < buffer.length() - 1 && (wordStartChar == ' ' || wordStartChar == '"' || wordStartChar == ')')) {
									startpos++;
									wordStartChar = query1.charAtIndex(startpos);
								}
								OtString subQuery = query1.subOTString(startpos, buffer.length() - 1);
								boolean matchesWordFormat3 = RegexMatcher.matches(subQuery.value, "^[0-9]+[vw]");
								// A number followed by v or w, or an & or | operator, is left
								// unmarked; any other word gets ]* when a prefix was opened and [*
								// otherwise.
								if (!matchesWordFormat3 && wordStartChar != '&' && wordStartChar != '|') {
									if (ghinWord) {
										query1.insertAt(f, "]*");
									} else {
										query1.insertAt(f, "[*");
									}
									f += 2;
									ghinWord = false;
								}
							}
							// After a closing parenthesis the scan skips up to and past the next
							// space before the next word starts.
							if (currentChar == ')') {
								f++;
								if (f < buffer.length()) {
									currentChar = query1.charAtIndex(f);
								}
								while (currentChar != ' ' && f < buffer.length()) {
									currentChar = query1.charAtIndex(f);
									f++;
								}
								if (currentChar == ' ' && f < buffer.length()) {
									f++;
									currentChar = query1.charAtIndex(f);
								}
							}
							if (currentChar == ' ') {
								f++;
								bracketPos = f;
							} else {
								bracketPos = f;
								f++;
							}
						} else {
							f++;
						}
					}
					query1.trimWhitespace();
				}
				processedQuery = new OtString(query1);
			}
			if (bookArray != null) {
				IntComparator comparer = new IntComparator();
				// Sorted ascending because the book filter below finds books by binary search.
				Sorter.introSortInts(bookArray.values, 0, bookArray.length, comparer);
			}
			{
				System.gc();
			}
			boolean lazy = false;
			// Orders 0 and 1 run lazy. Otherwise the order becomes 1 and lazy when
			// ConstraintParser.isSatisfied holds for the query, when it is 3 and the selected
			// sub-index id is not 1, or when it is neither 2 nor 3. Only 2, and 3 on a sub-index
			// with id 1, stay non-lazy.
			if (searchType != 0) {
				if (searchType != 1) {
					if (ConstraintParser.isSatisfied(processedQuery)) {
						searchType = 1;
						lazy = true;
					} else if (searchType == 3 && TextResolver.ids[TextResolver.index] != 1) {
						searchType = 1;
						lazy = true;
					} else if (searchType != 3 && searchType != 2) {
						searchType = 1;
						lazy = true;
					}
				} else {
					lazy = true;
				}
			} else {
				lazy = true;
			}
			// When the selected sub-index id is 1 the query keeps its letter case.
			boolean noPronouns = TextResolver.ids[TextResolver.index] == 1;
			String raw = processedQuery.value;
			MutableText query2 = new MutableText(raw);
			MutableText tmp;
			tmp = query2;
			tmp.setString(tmp.toCachedString().replaceAll(MutableText.charClassOf("\t\r\n"), ""));
			while (true) {
				if (!query2.replaceAll2("  ", " ", false)) {
					break;
				}
			}
			// AND in its spellings, and &, become a single space between terms, while OR becomes
			// the | operator.
			query2.replaceAll2(" AND ", " ", true);
			query2.replaceAll2(" ANd ", " ", true);
			query2.replaceAll2(" And ", " ", true);
			query2.replaceAll2(" & ", " ", true);
			query2.replaceAll2(" OR ", " | ", true);
			query2.replaceAll2(" Or ", " | ", true);
			query2.replaceAll2("“", "\"", false);
			query2.replaceAll2("”", "\"", false);
			if (!noPronouns) {
				query2.toLowerCaseText();
			}
			query2.replaceAll2("()", "", false);
			String convertedQuery = query2.buffer.toString();
			StoreInfoSyncer constraintParser = new StoreInfoSyncer(convertedQuery);
			constraintParser.normalizeQuery();
			MutableText phraseString = (MutableText)constraintParser.target;
			// Each quoted phrase becomes a parenthesised group followed by a distance key such as
			// ' 2wo)', and then its quotes are removed. The search restarts from the front because
			// each rewrite deletes that phrase's quotes. Any failure ends the loop and skips
			// resolving.
			int posQuote1 = phraseString.indexOfChar('"', 0);
			while (posQuote1 >= 0 && !constraintParser.failed) {
				int posQuote2 = constraintParser.skipQuotedSection(posQuote1);
				// A quote with no matching close fails the whole query.
				if (posQuote2 < 0) {
					constraintParser.failed = true;
					break;
				}
				int posQuote3 = posQuote1 + 1;
				int posQuote4 = phraseString.indexOfChar('"', posQuote3);
				// The phrase is processed only when no other quote lies strictly between its
				// opening quote and its closing position; otherwise the search moves on to that
				// inner quote.
				if (posQuote4 <= 0 || posQuote4 >= posQuote2) {
					// Digits just after the closing quote and one more character are a given
					// distance; they turn off the term counting and the counted key below.
					int posDigitEnd = posQuote2 + 2;
					boolean hasDigits = false;
					while (posDigitEnd < phraseString.buffer.length() && (phraseString.charAtIndex(posDigitEnd) >= '0'
							&& phraseString.charAtIndex(posDigitEnd) <= '9')) {
						posDigitEnd++;
						hasDigits = true;
					}
					if (posDigitEnd > phraseString.buffer.length()) {
						posDigitEnd = phraseString.buffer.length();
					}
					int numWSGlobal2 = 0;
					int numWSLocal = 0;
					int nStartSubPhrase = 0;
					int nLastChar = posQuote3;
					int wildCardPos = 0;
					int numberOfParameters = 0;
					// Walks the phrase word by word. A parenthesised group adds its measured term
					// counts, and a | or a digit fails the phrase. '* ' closes the current run of
					// words, and a plain word adds one to both counts.
					while (!constraintParser.failed && nLastChar < posQuote2) {
						if (phraseString.charAtIndex(nLastChar) == '(') {
							int parenPos = StoreInfoSyncer.findClosingParen(nLastChar,
									phraseString.buffer.toString());
							if (!hasDigits && wildCardPos == 0) {
								MutableText query3 = new MutableText(phraseString);
								int[] wsvals = new int[2];
								int firstChar = nLastChar;
								query3.keepSubstring(firstChar + 1, parenPos - (firstChar + 1));
								OtString queryStr2 = new OtString(query3);
								StoreInfoSyncer.measureTermCounts(queryStr2, wsvals, isBible);
								numWSLocal += wsvals[0];
								numWSGlobal2 += wsvals[1];
							}
							nLastChar = parenPos + 2;
							if (numberOfParameters == 0) {
								nStartSubPhrase = nLastChar;
							}
							numberOfParameters++;
						} else if (phraseString.charAtIndex(nLastChar) == '|') {
							constraintParser.failed = true;
						} else if (phraseString.charAtIndex(nLastChar) >= '0'
								&& phraseString.charAtIndex(nLastChar) <= '9') {
							constraintParser.failed = true;
						} else if (phraseString.charAtIndex(nLastChar) == '*'
								&& phraseString.charAtIndex(nLastChar + 1) == ' ') {
							// A run of more than one word before a wildcard is wrapped as its own
							// group. Its key uses the global count minus one, then 'w' when local
							// and global counts agree and 'c' otherwise. Every tracked position
							// shifts by the inserted length.
							if (numberOfParameters > 1) {
								MutableText keysStr = new MutableText(" ");
								StringBuilder keysBuffer = keysStr.buffer;
								int appendGlobal2 = numWSGlobal2 - 1;
								keysStr.appendInt(appendGlobal2);
								char mandateOr = numWSLocal == numWSGlobal2 ? 'w' : 'c';
								keysStr.appendChar(mandateOr);
								keysStr.appendString("o)");
								phraseString.insertAt(nLastChar, keysBuffer.toString());
								phraseString.insertAt(nStartSubPhrase, "(");
								nLastChar += keysBuffer.length() + 1;
								posQuote2 += keysBuffer.length() + 1;
								posDigitEnd += keysBuffer.length() + 1;
							}
							nLastChar += 2;
							nStartSubPhrase = nLastChar;
							wildCardPos = 1;
							numberOfParameters = 0;
						} else {
							int posNewSpace = phraseString.indexOfChar(' ', nLastChar);
							if (numberOfParameters == 0) {
								nStartSubPhrase = nLastChar;
							}
							numberOfParameters++;
							numWSLocal++;
							numWSGlobal2++;
							if (posNewSpace > 0) {
								nLastChar = posNewSpace + 1;
							} else {
								nLastChar = posDigitEnd;
								break;
							}
						}
					}
					// The last run after a wildcard is wrapped the same way.
					if (!constraintParser.failed && numberOfParameters > 1 && wildCardPos != 0) {
						MutableText keysStr = new MutableText(" ");
						StringBuilder keysBuffer = keysStr.buffer;
						int appendGlobal2 = numWSGlobal2 - 1;
						keysStr.appendInt(appendGlobal2);
						char mandateOr = numWSLocal == numWSGlobal2 ? 'w' : 'c';
						keysStr.appendChar(mandateOr);
						keysStr.appendString("o)");
						phraseString.insertAt(nLastChar, keysBuffer.toString());
						phraseString.insertAt(nStartSubPhrase, "(");
						posQuote2++;
						posDigitEnd += keysBuffer.length() + 1;
					}
					if (!constraintParser.failed && !hasDigits) {
						// With a wildcard the whole phrase gets ' 0vo)'; without one it gets the
						// counted key. For a phrase of three plain words a b c, both counts are 3,
						// so the key is ' 2wo)'. Once the quotes are removed below the phrase
						// reads (a b c 2wo).
						if (wildCardPos != 0) {
							if (isBible) {
								phraseString.insertAt(posQuote2 + 1, " 0vo)");
							} else {
								phraseString.insertAt(posQuote2 + 1, " 0vo)");
							}
							phraseString.insertAt(posQuote3, "(");
							posQuote2++;
						} else {
							MutableText keysStr = new MutableText(" ");
							StringBuilder keysBuffer = keysStr.buffer;
							int appendGlobal2 = numWSGlobal2 - 1;
							keysStr.appendInt(appendGlobal2);
							char mandateOr = numWSLocal == numWSGlobal2 ? 'w' : 'c';
							keysStr.appendChar(mandateOr);
							keysStr.appendString("o)");
							posQuote2++;
							phraseString.insertAt(posQuote2, keysBuffer.toString());
							phraseString.insertAt(posQuote3, "(");
						}
					} else if (hasDigits) {
						phraseString.insertAt(posDigitEnd + 1, "o");
					}
					if (!constraintParser.failed) {
						// The closing quote goes first so posQuote2 is still right. Then ' * '
						// wildcard markers inside the phrase are deleted two characters at a time,
						// pulling posQuote2 back by two for each.
						phraseString.deleteCharAt(posQuote2);
						phraseString.deleteCharAt(posQuote1);
						MutableText q = new MutableText(new char[] { ' ', '*', ' ', 0 });
						StringBuilder buff = q.buffer;
						int findPos = FormatUtils.indexOfIgnoreCase(posQuote3, phraseString.toCachedString(),
								buff.toString());
						int wcLen = 2;
						while (findPos >= 0) {
							if (findPos >= posQuote2) {
								break;
							}
							phraseString.deleteCharAt(findPos);
							phraseString.deleteCharAt(findPos);
							posQuote2 -= wcLen;
							findPos = FormatUtils.indexOfIgnoreCase(findPos + 1, phraseString.toCachedString(),
									buff.toString());
						}
					}
					posQuote1 = phraseString.indexOfChar('"', 0);
				} else {
					posQuote1 = phraseString.indexOfChar('"', posQuote4);
				}
			}
			ObjectArray searchRR = null;
			if (!constraintParser.failed) {
				searchRR = TextResolver.resolveText(constraintParser, lazy, isBible, searchType);
			}
			// Results are wrapped with the offset table of the sub-index that was searched; a
			// failed parse leaves sections null.
			VerseOffsetIndex index = TextResolver.scales[TextResolver.index];
			VerseRangeResolver verseRangeResolver2 = new VerseRangeResolver();
			verseRangeResolver2.bookId = TextResolver.limit;
			verseRangeResolver2.offsetIndex = index;
			verseRangeResolver2.altBookId = 0;
			verseRangeResolver2.sections = searchRR;
			verseRangeResolver2.pendingCount = 2;
			// Keep only the sections that touch one of the requested books
			if (verseRangeResolver2.sections != null && bookArray != null && bookArray.length > 0) {
				ObjectList2 TArrayList = new ObjectList2(RangedIntArray.class);
				int len = verseRangeResolver2.sections.length;
				for (int i = 0; i < len; i++) {
					RangedIntArray rg1 = (RangedIntArray)verseRangeResolver2.sections.elements[i];
					int bitsCount = rg1.Length();
					for (int j = 0; j < bitsCount; j++) {
						SortableVerseReference vl = new SortableVerseReference();
						// Each position is mapped to its verse entry; tiebreak is its offset from
						// that entry's start.
						int position = rg1.getIntAt(j);
						int entry = index.findIndex(position);
						index.fillLocation(entry, vl);
						vl.tiebreak = position - index.getStart(entry);
						IntComparator comparer = new IntComparator();
						int key = vl.book;
						int[] values = bookArray.values;
						int high = bookArray.length - 1;
						int low = 0;
						int keep;
						// Binary search of the sorted book numbers: keep ends non-negative on a
						// hit and as -(insertion point + 1) on a miss. With books {1, 40} and book
						// 40, low 0 and high 1 give keep 0, then low 1 gives keep 1 and a hit.
						while (true) {
							if (low > high) {
								keep = -(low + 1);
								break;
							}
							keep = low + high >> 1;
							int c = values[keep] - key;
							if (c < 0) {
								low = keep + 1;
								continue;
							}
							if (c <= 0) {
								break;
							}
							high = keep - 1;
						}
						if (keep >= 0) {
							// One matching position is enough to keep the whole section, so the
							// inner loop stops.
							TArrayList.addItem(rg1);
							break;
						}
					}
				}
				verseRangeResolver2.sections = (ObjectArray)null;
				verseRangeResolver2.sections = TArrayList.toTypedList();
			}
			if (verseRangeResolver2.pendingCount == 1 && verseRangeResolver2.sections != null && verseRangeResolver2.sections.length > 1) {
				int sectionCount = verseRangeResolver2.sections.length;
				for (int lengthLen = 0; lengthLen < sectionCount; lengthLen++) {
					if (((RangedIntArray)verseRangeResolver2.sections.elements[lengthLen]).Length() >= 3) {
						for (int startPos1 = 0; startPos1 < sectionCount; startPos1++) {
							int startVal1 = ((RangedIntArray)verseRangeResolver2.sections.elements[startPos1]).getIntAt(0);
							VerseOffsetIndex res1 = verseRangeResolver2.offsetIndex;
							int startIndex = res1.findIndex(startVal1);
							int endValue1 = res1.getEnd(startIndex);
							int endPos1 = startPos1;
							for (int next = startPos1 + 1; next < sectionCount && ((RangedIntArray)verseRangeResolver2.sections.elements[next]).getIntAt(0) <= endValue1; next++) {
								endPos1++;
							}
							if (endPos1 != startPos1) {
								IntArrayComparator comparer2 = new IntArrayComparator();
								Sorter.introSortObjects(verseRangeResolver2.sections.elements, startPos1, endPos1 + 1 - startPos1, comparer2);
								startPos1 = endPos1;
							}
						}
						break;
					}
				}
			}
			return verseRangeResolver2;
		}
		return (VerseRangeResolver)null;
	}
}
