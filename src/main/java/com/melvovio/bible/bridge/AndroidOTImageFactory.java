/*
 * Builds AndroidImage instances for the core's image factory from a byte buffer, a file name, or a
 * size plus a source image.
 */
package com.melvovio.bible.bridge;

import quabevio.melvovio.bridge.graphics.AndroidImage;

import core.otFoundation.image.IImageFactory;
import core.otFoundation.image.otImage;

public class AndroidOTImageFactory implements IImageFactory
{
    public otImage Create(byte[] buffer, int length)
    {
        return new AndroidImage(buffer, length);
    }

    public otImage Create(String filename)
    {
        AndroidImage image = new AndroidImage(filename);
        // A file that yields no bitmap returns null instead of an empty image, so callers must
        // check for null.
        return image.GetBitmap() == null ? null : image;
    }

    public otImage Create(int nWidth, int nHeight, otImage bitmap)
    {
        return new AndroidImage(nWidth, nHeight, bitmap);
    }
}
