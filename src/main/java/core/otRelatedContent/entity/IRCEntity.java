/*
 * A related-content query that also reports its entity kind as an EntityType code.
 */
package core.otRelatedContent.entity;

import core.otRelatedContent.query.IRCQuery;

public interface IRCEntity extends IRCQuery
{
	int GetEntityType();
}
