/*
 * A related-content item for media that exposes its ePub location, its media type, and query
 * providers for its source and thumbnail.
 */
package core.otRelatedContent.items;

import core.otBook.location.otEPubLocation;

import unnamed.QueryProvider;

public interface IMediaItem extends IRCItem {
    String GetIdref();

    otEPubLocation GetLocation();

    int GetMediaType();

    QueryProvider GetSource();

    QueryProvider GetThumbnail();
}
