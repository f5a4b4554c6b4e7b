/*
 * Reads an in-memory byte buffer as a stream source. A null buffer array is replaced by a shared
 * empty array, so reads then simply report the end of data.
 */
package unnamed;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ByteArrayStreamReader extends TextStreamSource {
	public static final byte[] emptyBytes = new byte[0];
	public final ByteArrayInputStream stream;

	public ByteArrayStreamReader(ByteArrayBuffer buffer) {
		byte[] buffData = buffer.data;
		buffData = buffData == null ? emptyBytes : buffData;
		stream = new ByteArrayInputStream(buffData);
	}

	@Override
	public final boolean Close()
	{
		try {
			this.stream.close();
		} catch (IOException exp) {
			exp.printStackTrace();
		}
		return true;
	}

	@Override
	public final void Dispose(boolean disposing)
	{
		if (disposing)
		{
			if (this.stream != null) {
				try {
					this.stream.close();
				} catch (IOException exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	@Override
	public final int readRange(byte[] buffer, int index, int count) {
		int bytesRead = this.stream.read(buffer, index, count);
		// ByteArrayInputStream.reset returns to the mark, which is the start unless mark was
		// called. So after -1 is returned, the next read starts over from the first byte.
		if (bytesRead == -1) {
			this.stream.reset();
		}
		return bytesRead;
	}

	@Override
	public final OtString ToOTString()
	{
		// Decodes only the bytes not yet read as UTF-8 and leaves the stream at its end. On any
		// failure the result is the empty string.
		String src = "";
		try {
			byte[] buffer = ByteStreams.toByteArray(this.stream);
			src =new String(buffer, StandardCharsets.UTF_8);
		}
		catch (Throwable exp) {
			exp.printStackTrace();
		}
		return new OtString(src);
	}
}
