/*
 * Builds otImage objects from a path, encoded bytes, or size plus layer.
 */
package core.otFoundation.image;

public interface IImageFactory {
    otImage Create(String filePath);

    otImage Create(byte[] data, int length);

    otImage Create(int width, int height, otImage layer);
}
