/*
 * Builds word-completion results for a search query across a set of books. LoadData takes the last
 * word of the query and matches it, with a trailing '*', against each book's main-page word index.
 * It merges the hits from all books by word, summing their counts, sorts them, and returns up to
 * maxItems items. Each item is a word with a localized "lc_occurrences" subtitle. A leading item
 * repeating the raw query under the "search" label is added unless the first word already equals
 * the query. A cancelled token makes the method return an empty array.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.results.RCSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public final class SearchResultsSection extends RCSection
{

	/**
	 * The raw query as typed; it is lowercased for matching but compared unchanged against the
	 * first result title.
	 */
	public String query;
	/**
	 * Must be assigned before LoadData runs. Its source is cast to the library and its owner
	 * iterated as book ids; the constructor does not set it.
	 */
	public ManifestLoader source;

	@Override
	public final ObjectArray LoadData(int maxItems, CancelToken cancelToken)
	{
		String searchQueryText = this.query;
		// A null or empty query, or a token that is already cancelled, returns an empty array
		// without touching the library.
		if (searchQueryText != null && searchQueryText.length() != 0 && !cancelToken.cancelled.get())
		{
			ManifestLoader sourceLoader = this.source;
			otLibrary library = (otLibrary) sourceLoader.source;

			// Keyed by the sanitized word, so the same word found in several books becomes one
			// entry.
			TypedMap indexEntries = new TypedMap(PendingItem.class);
			Iterator bookIterator = ((Iterable) sourceLoader.owner).iterator();

			while (true)
			{
				boolean hasNext = bookIterator.hasNext();
				if (!hasNext)
				{
					break;
				}
				// Ids with no document info or no main page are skipped.
				Book book = library.getDocumentInfo(((Long) bookIterator.next()).longValue());
				BibleSearchQuery bible = book == null ? null : book.getMainPage();
				if (bible == null)
				{
					continue;
				}

				AtomicBoolean cancelledFlag = cancelToken.cancelled;
				// Checked once per book; a cancel here discards every hit gathered so far.
				if (cancelledFlag.get())
				{
					return new ObjectArray(IRCItem.class, 0);
				}

				TextResolver searchIndex = bible.index;
				ObjectArray matchingWords;
				if (searchIndex != null)
				{
					MutableText trimmedQuery = new MutableText(searchQueryText);
					trimmedQuery.toLowerCaseText();

					// Trim trailing spaces
					trimmedQuery.trimTrailing(" ");

					// Get substring from the last space to the end
					int lastSpaceIndex = trimmedQuery.lastIndexOfChar(' ');
					// Keeps only the text after the last space. For example, "In the beg" becomes
					// "in the beg", the space is at 6, the start is 7 and the count is 10 - 7 = 3,
					// leaving "beg". A space at index 0 does not cut.
					if (lastSpaceIndex > 0)
					{
						int startIndex = lastSpaceIndex + 1;
						trimmedQuery.keepSubstring(startIndex, trimmedQuery.buffer.length() - startIndex);
					}

					// If the remaining query term is invalid, return empty array
					if (trimmedQuery.buffer.length() <= 1 &&
							(trimmedQuery.buffer.length() != 1 ||
									trimmedQuery.charAtIndex(0) == '*' ||
									trimmedQuery.charAtIndex(0) == '?'))
					{
						// An empty term, or a lone '*' or '?', yields no words; a single other
						// character is searched.
						matchingWords = new ObjectArray(PendingItem.class, 0);
					}
					else
					{
						// Append wildcard if not already present
						if (trimmedQuery.indexOfChar('*', 0) < 0)
						{
							// Appended only when the term has no '*' anywhere, so "beg" becomes
							// "beg*" while "b*g" is matched as written.
							trimmedQuery.appendChar('*');
						}

						// Perform the pattern match
						OtString pattern = new OtString(trimmedQuery);
						// Matches against the index's currently selected lexer and id set; a null
						// result counts as no matches.
						IntArray matchLists = searchIndex.lexers[searchIndex.index].matchPattern(searchIndex.ids[searchIndex.index], pattern);

						int matchCount = matchLists != null ? matchLists.length : 0;
						if (matchCount == 0 || cancelledFlag.get())
						{
							matchingWords = new ObjectArray(PendingItem.class, 0);
						}
						else
						{
							ObjectList2 resultList = new ObjectList2(PendingItem.class);
							DailyReadingNode indexNode = searchIndex.lexers[searchIndex.index].header;
							int i = 0;

							while (i < matchCount && !cancelledFlag.get())
							{
								int maxItemsCap = Integer.MAX_VALUE;
								boolean reachedCap = resultList.items.size() < maxItemsCap;
								if (!reachedCap)
								{
									break;
								}

								int nodeIndex = matchLists.values[i];
								// The number stored for this node in the header's array; it is
								// summed across books and shown in the subtitle.
								int nodeLengthOrOffset = ((RangedIntArray) indexNode.owner).getIntAt(nodeIndex);
								String matchedKey = indexNode.readString(nodeIndex);

								MutableText sanitizedKeyText = new MutableText(matchedKey);
								// The merge key is the text after replaceFinalLetters, not the raw
								// string read from the index.
								sanitizedKeyText.replaceFinalLetters();

								PendingItem item = new PendingItem(0);
								item.key = new OtString(sanitizedKeyText);
								item.position = nodeLengthOrOffset;

								resultList.addItem(item);
								i++;
							}
							matchingWords = resultList.toTypedList();
						}
					}
				}
				else
				{
					matchingWords = new ObjectArray(PendingItem.class, 0);
				}

				if (cancelledFlag.get())
				{
					return new ObjectArray(IRCItem.class, 0);
				}

				Iterator wordIterator = matchingWords.iterator();
				while (true)
				{
					boolean hasNextWord = ((ArrayIterator) wordIterator).hasNext();
					if (!hasNextWord)
					{
						break;
					}

					PendingItem item = (PendingItem) ((ArrayIterator) wordIterator).next();
					PendingItem existingItem = (PendingItem) indexEntries.getValue(item.key);
					if (existingItem == null)
					{
						indexEntries.put(item.key, item);
					}
					else
					{
						// For a duplicate word the first item is kept and the counts add; for
						// example, 4 in one book and 3 in another give 7.
						existingItem.position += item.position;
					}
				}
			}

			// Sort the results
			Class pendingItemClass = PendingItem.class;
			int size = indexEntries.map.size();
			ObjectList2 sortedDictionary = new ObjectList2(pendingItemClass, size);

			Iterator keyIterator = indexEntries.keys().iterator();
			while (true)
			{
				ArrayIterator arrayIter = (ArrayIterator) keyIterator;
				boolean hasNextKey = arrayIter.hasNext();
				if (!hasNextKey)
				{
					break;
				}

				sortedDictionary.addItem((PendingItem) indexEntries.getValue((OtString) arrayIter.next()));
			}

			TableFactory2 field = new TableFactory2(13);

			// The order comes from the function wrapped by ComparatorAdapter. Collections.sort is
			// stable, so ties keep their order from the key listing.
			ComparatorAdapter comparatorAdapter = new ComparatorAdapter();
			comparatorAdapter.fn = field;
			ArrayList comparableArray = sortedDictionary.items;
			Collections.sort(comparableArray, comparatorAdapter);

			// Build the results array
			ObjectList2 resultsBuilder = new ObjectList2(IRCItem.class);

			Iterator resultsIter = comparableArray.iterator();
			ArrayList currentList;
			// Stops once maxItems items are built or the sorted words run out; the size check runs
			// after each add.
			do
			{
				boolean hasNextResult = resultsIter.hasNext();
				currentList = resultsBuilder.items;
				if (!hasNextResult)
				{
					break;
				}

				PendingItem resultItem = (PendingItem) resultsIter.next();
				Object[] occurrenceCount = new Object[1];
				String wordForm = resultItem.key.value;
				occurrenceCount[0] = Integer.valueOf(resultItem.position);

				ContentItem contentItem = new ContentItem();
				contentItem.title = wordForm;

				String format = StringResources.localizer.getStringResource("lc_occurrences");
				// The format string receives one argument, the summed count as an Integer.
				contentItem.subtitle = String.format(format, occurrenceCount);
				resultsBuilder.addItem(contentItem);
			} while (currentList.size() < maxItems);

			boolean shouldInsertSearchItem = false;
			if (currentList.size() != 0)
			{
				String firstTitle = ((IRCItem) resultsBuilder.get(0L)).GetTitle();
				// Compares case-sensitively with the raw query, not the lowercased last word. The
				// search item is therefore skipped only when the top word equals the full query
				// exactly as typed.
				if (firstTitle != searchQueryText && !StringUtils.equals(((IRCItem) resultsBuilder.get(0L)).GetTitle(), searchQueryText))
				{
					shouldInsertSearchItem = true;
				}
			}
			else
			{
				// With no words at all, the search item becomes the only result.
				shouldInsertSearchItem = true;
			}

			if (shouldInsertSearchItem)
			{
				String searchLabel = StringResources.localizer.getStringResource("search");
				ContentItem searchContentItem = new ContentItem();
				searchContentItem.title = searchQueryText;
				searchContentItem.subtitle = searchLabel;

				resultsBuilder.insertAt(0L, searchContentItem);

				// Inserting the search item can push the list one past maxItems, and the last word
				// is then dropped. For example, maxItems 5 with 5 words gives 6 items, and index 5
				// is removed.
				if (currentList.size() > maxItems)
				{
					resultsBuilder.removeAt(currentList.size() - 1);
				}
			}

			return resultsBuilder.toTypedList();
		}
		else
		{
			return new ObjectArray(IRCItem.class, 0);
		}
	}

	public SearchResultsSection(String searchQueryText, ObjectArray bookIds)
	{
		// Passes the query and book ids to RCSection and keeps the query for LoadData.
		super(searchQueryText, bookIds);
		this.query = searchQueryText;
	}
}
