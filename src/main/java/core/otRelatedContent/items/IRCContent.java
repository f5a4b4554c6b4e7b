/*
 * A related-content item that reports the integer content class it belongs to.
 */
package core.otRelatedContent.items;

public interface IRCContent extends IRCItem {
    int GetContentClass();
}
