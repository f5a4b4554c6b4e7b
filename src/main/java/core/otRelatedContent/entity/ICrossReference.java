/*
 * A related-content item that spans a reading range from a start location to an end location.
 */
package core.otRelatedContent.entity;

import core.otRelatedContent.items.IRCItem;

import unnamed.ReadingLocation;

public interface ICrossReference extends IRCItem
{
	ReadingLocation GetEnd();
	
	ReadingLocation GetStart();
}
