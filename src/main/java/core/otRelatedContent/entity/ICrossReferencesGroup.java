/*
 * A related-content item holding a countable list of cross references and a source verse location.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;

import unnamed.ObjectArray;

public interface ICrossReferencesGroup extends IRCItem
{
	long CountReferences();

	ObjectArray GetReferences();

	otVerseLocation GetSourceLocation();
}
