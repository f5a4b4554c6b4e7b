/*
 * A related-content item for one video track of a product, with its length, identifiers,
 * thumbnail, track title and URL.
 */
package core.otRelatedContent.items;

import core.otFoundation.image.otImage;

import unnamed.Listener;

public interface IVideoProductItem extends IRCItem, Listener {
    long GetLengthInMilliseconds();

    long GetProductId();

    otImage GetThumbnail();

    long GetTrackId();

    String GetTrackTitle();

    String GetUrl();
}
