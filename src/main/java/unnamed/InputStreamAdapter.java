package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts a SeekableFile to InputStream; marks are unsupported and reset always throws.
 */
public final class InputStreamAdapter
  extends InputStream
  {

  public final int available()
    {
    // Always reports 1 byte, whatever remains in the file.
    return 1;
    }
  
  public final void close()
    {
    }


  public final void mark(int readLimit)
    {
    }
  
  public final boolean markSupported()
    {
    return false;
    }


  public final synchronized void reset() throws IOException
    {
    throw new IOException();
    }


  public final int read(byte[] defaultBuffer)
    {
    int readResult = ended ? -1 : source.Read(defaultBuffer, defaultBuffer.length);
    // A read of 0 bytes is treated as end of stream, so a zero-length request also returns -1.
    // The end stays the end: a source that rewinds at its end (ByteArrayStreamReader) is not read again.
    ended = readResult <= 0;
    return (readResult == 0)  ?  -1 : readResult;
    }

  public final int read(byte[] defaultBuffer, int off, int len)
    {
    int readResult = ended ? -1 : source.Read(defaultBuffer, off, len);
    ended = readResult <= 0;
    return (readResult == 0)  ?  -1 : readResult;
    }

  private boolean ended;

  public final int read()
    {
		byte[] buffer = new byte[1];

        
		int readResult = ended ? -1 : source.Read(buffer, 1);
		ended = readResult <= 0;
		// Mask to 0..255 so a byte of 0xFF is not confused with end of stream.
		return ((readResult > 0)  ?  (buffer[0] & 0xFF) : -1);
    }
  
    

	public final SeekableFile source;
	
  
  public InputStreamAdapter(SeekableFile file)
    {
    source = file;
    }
  
  }
