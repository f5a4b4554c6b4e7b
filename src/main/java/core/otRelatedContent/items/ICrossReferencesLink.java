/*
 * Marks a related-content query as a cross-references link; it declares no members.
 */
package core.otRelatedContent.items;

import core.otRelatedContent.query.IRCQuery;

public interface ICrossReferencesLink extends IRCQuery {
}
