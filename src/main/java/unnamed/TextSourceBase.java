/*
 * Base for sources that can only be read forward through the SeekableFile interface. Both Read
 * overloads end in readRange, which subclasses override to supply bytes. Seek does nothing, while
 * Tell and Length throw otException.
 */
package unnamed;

import core.otFoundation.exception.otException;

public abstract class TextSourceBase extends DisposableBase implements SeekableFile
{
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
    }

    @Override
    public final int Tell()
    {
        throw new otException("Operation not supported.");
    }

    @Override
    public final int Length()
    {
        throw new otException("Operation not supported.");
    }

    /**
     * Passes offset 0, so the bytes go to the start of the buffer.
     */
    public int readFromStart(byte[] buffer, int count)
    {
        // Default implementation reads into the start of the buffer
        return this.readRange(buffer, 0, count);
    }

    @Override
    public final int Read(byte[] buffer, int count)
    {
        return this.readFromStart(buffer, count);
    }

    /**
     * The base returns 0, meaning nothing was read unless a subclass overrides it.
     */
    public int readRange(byte[] buffer, int position, int count)
    {
        return 0;
    }

    @Override
    public final int Read(byte[] buffer, int position, int count)
    {
        return this.readRange(buffer, position, count);
    }

    @Override
    public boolean Close()
    {
        return true;
    }

    @Override
    public OtString ToOTString()
    {
        // Length is final and always throws otException, so this method always ends with that
        // exception before the throw null line runs.
        this.Length();
        throw null;
    }
}
