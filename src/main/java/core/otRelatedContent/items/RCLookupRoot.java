/*
 * Splits a phrase into words and, when there is more than one, offers a single section of lookup
 * items: the whole text first, then each word's lemmas, or the word itself when it has none.
 * Single-word or empty input falls back to the inherited dictionary, notes and store sections. The
 * inherited GetSections caches whichever result MakeSections returns.
 */
package core.otRelatedContent.items;

import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import java.util.ArrayList;

import unnamed.CancelToken;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.StringResources;
import unnamed.MappingLibrary;

public class RCLookupRoot extends RCLookupItem
{
	public RCLookupRoot(String text)
	{
		super(text);
	}

	public ObjectArray MakeLookupItems(CancelToken token, String text)
	{
		// get words from text
		MutableText phrase = new MutableText(text);
		phrase.trimWhitespace();
		phrase.trimPunctuation();
		phrase.normalizeLetters();
		phrase.changeCase(true);
		ObjectList words = phrase.splitToList(' ');

		// Null tells MakeSections to use the base behaviour: "grace" gives one word and falls
		// back, while "grace of god" gives three words and builds lookup items.
		if (words.items.size() <= 1)
		{
			return null;
		}

		if (MappingLibrary.instance == null)
			MappingLibrary.instance = new MappingLibrary();
		MappingLibrary mapper = MappingLibrary.instance;

		ObjectList2 wordList = new ObjectList2(String.class);
		// The untouched original text goes in first, so it is the first item in the section.
		wordList.addItem(text);

		for (OtString s : (ArrayList<OtString>) words.items)
		{
			// clean up word
			MutableText word = new MutableText(s);
			StringBuilder cleanWord = word.buffer;
			word.trimPunctuation();

			// look up alternatives and add to list
			ObjectArray alts = mapper.lookupLemmas(cleanWord.toString());
			// Lemmas replace the word: a word with two lemmas adds those two entries and not the
			// word itself.
			if (alts.length > 0)
			{
				for (String alt : (Iterable<String>) alts)
				{
					wordList.addItem(alt);
				}
			}
			else
			{
				// only if none
				wordList.addItem(cleanWord.toString());
			}
		}

		// add all the lookup items to the result
		RCItemsSection section = new RCItemsSection(StringResources.localizer.getStringResource("lookup"));
		for (String s : (ArrayList<String>) wordList.items)
		{
			// These items keep entity matching on, so opening one runs the entity lookup of the
			// base class.
			RCLookupItem lookup = new RCLookupItem(s);
			section.Append(lookup);
		}
		IRCSection[] sections = new IRCSection[]{section};

		return new ObjectArray(IRCSection.class, sections, 1, false);

	}

	@Override
	public ObjectArray MakeSections(CancelToken token, String text)
	{
		ObjectArray lookupArray = this.MakeLookupItems(token, text);
		if (lookupArray == null)
		{
			ObjectArray lookupItems = super.MakeSections(token, text);
			return lookupItems;
		}
		else
		{
			return lookupArray;
		}
	}
}
