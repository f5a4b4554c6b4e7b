/*
 * Serves an in-memory byte array through the SeekableFile interface, keeping a read position that
 * Seek sets and Read advances. Text is encoded as UTF-8 at construction, and a byte array can be
 * shared or copied. Open, close and dispose do nothing, so the reader stays usable after Close.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public final class ManifestInputReader extends DisposableBase implements SeekableFile
{
    public final byte[] data;
    public final int length;
    public int position;

    public ManifestInputReader(String text)
    {
        super();
        this.position = 0;
        // Null text leaves data null and length 0, so every Read returns 0.
        if (text != null)
        {
            final ByteStore bytes = otEncoding.Utf8().GetBytes(text);
            this.length = bytes.Length();
            this.data = new byte[this.length];
            ComparableObject.arrcpy(this.data, bytes.toByteArray(), this.length);
        }
        else
        {
            this.data = null;
            this.length = 0;
        }
    }

    public ManifestInputReader(byte[] data, int length, boolean shared)
    {
        super();
        this.position = 0;
        this.length = length;
        // When shared, the caller's array is kept, so the caller's later writes show up in reads.
        // Otherwise the first length bytes are copied.
        if (shared)
        {
            this.data = data;
        }
        else
        {
            this.data = new byte[this.length];
            ComparableObject.arrcpy(this.data, data, this.length);
        }
    }
	
	@Override
    public final void Dispose(boolean disposing)
    {
    }

    @Override
    public final boolean OpenReadonly()
    {
        return true;
    }

    @Override
    public final boolean IsOpen()
    {
        return true;
    }

    @Override
    public final void Seek(int position, int origin)
    {
        // origin is ignored, and position is taken as an absolute byte offset. A position at or
        // past length makes Read return 0.
        this.position = position;
    }

    @Override
    public final int Tell()
    {
        return this.position;
    }

    @Override
    public final int Length()
    {
        return this.length;
    }

    @Override
    public final int Read(byte[] output, int count)
    {
        return this.Read(output, 0, count);
    }

    @Override
    public final int Read(byte[] output, int offset, int count)
    {
        if (this.position < this.length)
        {
            final int readCount = this.length - this.position;
            // Clamps the read to the remaining bytes. With length 10, position 7 and count 5,
            // three bytes are copied and position becomes 10.
            if (readCount <= count)
            {
                count = readCount;
            }
            ComparableObject.arrcpy(output, offset, this.data, this.position, count);
        }
        else
        {
            count = 0;
        }
        // At end of data count is 0, so position stays where it was.
        this.position = this.position + count;
        return count;
    }

    @Override
    public final boolean Close()
    {
        return true;
    }
}
