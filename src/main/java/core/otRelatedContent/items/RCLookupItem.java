package core.otRelatedContent.items;

import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCNotesQuerySection;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.DictionaryContent;
import unnamed.ObjectArray;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.ReadableRecord;
import unnamed.RegexMatcher;
import unnamed.StringResources;
import unnamed.Book;
import unnamed.CancelToken;
import unnamed.ObjectList2;
import unnamed.StringUtil;
import unnamed.WordLookupQuery;
import unnamed.MappingLibrary;

/**
 * Representation of a lookup (a word or phrase). Has related content search 
 * sections
 */
public class RCLookupItem extends ComparableObject implements IRCQuery
{
	//region Fields
	protected ObjectArray mSections;

	/**
	 * Guards the lazy build of mSections so concurrent callers build the sections at most once.
	 */
	protected Object mLock = new Object();

	/**
	 * Cleared for items created from an entity search, so they never search entities again.
	 */
	protected boolean mTryEntityMatches = true;
	protected boolean mIncludeStoreLinks = true;
	protected boolean mIncludeAddNote = true;

	protected String mText;
	//endregion

	//region Init

	public RCLookupItem(String text)
	{
		// A null text becomes empty, so the text fields and getters never hold null.
		mText = (text == null) ? "" : text;
	}

	//endregion

	//region Public Members

	/**
	 * Returns a list of sections for this lookup
	 *
	 * @param cancel Cancellation token object.
	 * @return Array of sections for the lookup.
	 */
	@Override
	public ObjectArray GetSections(CancelToken cancel)
	{
		// The first call does the full build, cancellation token included; later calls reuse the
		// cached array whatever token they pass.
		synchronized (this.mLock)
		{
			if (this.mSections == null)
			{
				this.mSections = this.MakeSections(cancel, mText);
			}
		}

		return mSections;
	}

	@Override
	public String GetSubtitle()
	{
		return null;
	}

	public String GetText()
	{
		return mText;
	}

	@Override
	public String GetTitle()
	{
		return mText;
	}

	//endregion

	//region Protected - Internal Methods

	/**
	 * Making the root lookup sections.<br/>
	 * <p>
	 * Alternative dictionaries, Related content notes, Store Links
	 */
	public ObjectArray MakeSections(CancelToken token, String text)
	{
		// load lookups
		String lookupText = text;

		// normalize text
		String normal = StringUtil.normalize(text, true);

		// add text without plural s
		if (RegexMatcher.matches(text, "(?<!s)s$"))
		{
			// Drops one trailing "s" but not a double "ss": "verbs" becomes "verb", while "class"
			// stays as it is.
			lookupText = new OtString(text).substring(0, text.length() - 1).value;
		}

		// normalized form of the lookup text
		String normalLookup = StringUtil.normalize(lookupText, true);

		// check if we have a lookup term with the specified string before we go to the trouble of building all sections
		// only if not expliclty turned off for lookup item
		if (this.mTryEntityMatches)
		{
			// The order matters: exact text, normalized text, then the singular forms. The first
			// candidate that finds any entity decides the result.
			ObjectArray entityItems = this.TryEntityMatches(token, normal, text, normalLookup, lookupText);
			// An entity hit replaces every other section, including dictionaries, notes and store
			// links.
			if (entityItems.length > 0)
			{
				// only the entity items when we have a match
				return entityItems;
			}
		}

		// Sections appear in the order they are added: dictionaries, then notes, then store links.
		ObjectList2 sectionList = new ObjectList2(IRCSection.class);

		// Alternative Dictionaries

		// get the dictionary items
		IRCQuerySection dictionaryQuery = RCUserQueryProvider.Instance().GetLookupSection();
		if (dictionaryQuery != null)
		{
			// add alternative dictionary items section
			String title = StringResources.localizer.getStringResource("rg_articles");
			RCItemsSection section = new RCItemsSection(title);
			// Each dictionary runs its own lookup, so one section collects matches from every
			// usable book in the provider's order.
			for (IRCQueryBook dictionaryBook : (Iterable<IRCQueryBook>) dictionaryQuery.GetBooks())
			{
				//region Skip Loop Logic
				// skip if no resource
				ReadableRecord resource = dictionaryBook.GetResource();
				if (resource == null)
				{
					continue;
				}

				// skip if the book has no structure
				WordLookupQuery structure = ((Book) resource).getBookStructure();
				if (structure == null)
				{
					continue;
				}

				// skip if inactive
				int access = dictionaryBook.AccessLevel();
				// An access level of 0 skips the book even when it has a structure.
				if (access == 0)
				{
					continue;
				}
				//endregion

				// build the lookup list
				String[] emptyStringArray = new String[0];
				// A set, so candidates that coincide, such as text and normal for plain input, are
				// looked up only once.
				ObjectSet lookupList = new ObjectSet(emptyStringArray);

				// match the source text
				lookupList.add(lookupText);

				// match the original text
				lookupList.add(text);

				// match the normalized text
				lookupList.add(normal);

				// match the text normalized with the flag off
				lookupList.add(StringUtil.normalize(text, false));

				// look up lemmas for the normalized text
				if (MappingLibrary.instance == null)
				{
					// Creates the shared mapping library on first use.
					MappingLibrary.instance = new MappingLibrary();
				}
				for (String lemma : (Iterable<String>) MappingLibrary.instance.lookupLemmas(normal))
				{
					lookupList.add(lemma);
				}

				// remove a leading `\d_` sub-text
				if (RegexMatcher.matches(text, "^[0-9]+?_"))
				{
					// Strips a numeric prefix: "12_word" also tries "word" and its normalized
					// form.
					String cleaned = text.replaceAll("^[0-9]+?_", "");
					lookupList.add(cleaned);
					lookupList.add(StringUtil.normalize(cleaned, true));
				}

				// remove a trailing `_\d` sub-text
				if (RegexMatcher.matches(text, "_[0-9]+?$"))
				{
					// Strips a numeric suffix: "word_3" also tries "word".
					String cleaned = text.replaceAll("_[0-9]+?$", "");
					lookupList.add(cleaned);
					lookupList.add(StringUtil.normalize(cleaned, true));
				}

				// find matching words in the dictionary structure
				ObjectArray matches = structure.findByWords(lookupList);

				// full access: add each match
				if (access == 2)
				{
					for (DictionaryContent match : (Iterable<DictionaryContent>) matches)
					{
						section.Append(match);
					}
				}
				// add a link to the trial limit dictionary
				else if (access == 1 && matches.length > 0) // show only if any found
				{
					// At trial level, matches are not shown; only their count goes into a single
					// expired-book entry.
					RCExpiredBook expired = new RCExpiredBook(dictionaryBook.GetDocument(), matches.length);
					section.Append(expired);
				}
			}

			// The dictionary section is added even when no book contributed, provided a lookup
			// section is configured.
			sectionList.addItem(section);
		}

		// Notes

		// add notes section
		String[] matches = new String[]{text, normal};
		RCNotesQuerySection notes = new RCNotesQuerySection(matches);
		notes.SetIncludeAddNote(this.mIncludeAddNote);
		// The notes section is always added. It matches on the raw and normalized text, not the
		// singular form.
		sectionList.addItem(notes);

		// Store Links
		if (this.mIncludeStoreLinks)
		{
			if (RCUserQueryProvider.Instance().ShowStoreLinks())
			{
				// add find more items from the store
				IRCItem[] items = new IRCItem[]{RCStoreItem.Make(normal)};
				// The store section has an empty title, and its link is built from the normalized
				// text.
				RCItemsSection storeSection = new RCItemsSection("", items);

				sectionList.addItem(storeSection);
			}
		}

		return sectionList.toTypedList();
	}

	/**
	 * Tries each distinct candidate in turn and stops at the first one that has entities. An empty
	 * array means no candidate matched.
	 */
	public ObjectArray TryEntityMatches(CancelToken token, String... matches)
	{
		RCEntityDatabase entityDatabase = RCEntityDatabase.Instance();

		// check for a specific document item matching the lookup
		ObjectSet uniqueMatches = new ObjectSet(new String[]{});

		for (String match : matches)
		{
			if (!uniqueMatches.set.contains(match))
			{
				// check for the lookup as a document
				int length = match.length();
				// Marks the candidate as done before querying, so a repeated argument is never
				// looked up twice.
				uniqueMatches.add(match);

				ObjectArray entityMatches = entityDatabase.FindEntities(match);

				// no matches - nothing more to do
				int count = entityMatches.length;

				if (count == 0)
				{
					continue;
				}

				// a single match with the same or similar title means we have a good match
				if (count == 1)
				{
					// cases having same case or only case difference
					if (match == ((RCEntity)entityMatches.elements[0]).GetTitle() ||
						StringUtils.equalsIgnoreCase(match, ((RCEntity)entityMatches.elements[0]).GetTitle()))
					{
						// return the related content sections
						return ((RCEntity)entityMatches.elements[0]).GetSections(token);
					}
				}

				// add the returned values as items for the user to choose from
				boolean exactTitleMatch = false;

				// Several matches, or one whose title differs, become a list for the user to pick
				// from.
				RCItemsSection itemsSection = new RCItemsSection("");
				for (RCEntity entityMatch : (Iterable<RCEntity>) entityMatches)
				{
					itemsSection.Append(entityMatch);

					// keep track of this result if it matches exactly
					exactTitleMatch |= (length > 0) &&
										(match == entityMatch.GetTitle() ||
											StringUtils.equalsIgnoreCase(match, entityMatch.GetTitle()));
				}

				// if no plain match found, add an entry for the match to the lookup
				if (length > 0 && !exactTitleMatch)
				{
					// Offers the text itself ahead of the entity list when no title matches it,
					// ignoring case.
					RCLookupItem freeTextItem = new RCLookupItem(match);

					// tell the item not to look for any entity matches to prevent an endless loop
					freeTextItem.mTryEntityMatches = false;
					itemsSection.Prepend(freeTextItem);
				}

				// if not done, return the result set
				return new ObjectArray(IRCSection.class, new IRCSection[]{itemsSection}, 1, false);
			}
		}
		// Also returned when no candidate is given.
		return new ObjectArray(IRCSection.class, 0);

	}

	//endregion
}
