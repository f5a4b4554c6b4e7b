package unnamed;

import core.otFoundation.exception.otException;

/**
 * Read-only stream that returns the bytes of a fixed prefix before those of the underlying stream;
 * position counts both.
 */
public final class PrefixedStreamReader extends DisposableBase implements SeekableFile {

	public final ByteStore2 prefix;

	public int position;
	public SeekableFile underlying;

	public PrefixedStreamReader(SeekableFile input, String buffer) {
		underlying = input;
		position = 0;
		prefix = new ByteStore2(buffer);
	}

	@Override
	public int Read(byte[] buffer, int bufferSize) {
		return Read(buffer, 0, bufferSize);
	}

	@Override
	public void Dispose(boolean disposing) {
		if (disposing) {
			if (underlying != null) {
				underlying.Dispose();
				underlying = null;
			}
		}
	}

	@Override
	public int Read(byte[] buffer, int index, int bufferSize) {
		// When necessary, serve bytes from the prefix.
		int position = this.position;
		ByteStore2 prefix = this.prefix;
		int prefixLength = prefix.length;
		int bytesRead = 0;
		if (position < prefixLength) {
			// Copies at most bufferSize bytes, e.g. prefix 10, position 4, buffer 3 copies 3 and
			// leaves nothing for the underlying stream.
			int prefixBytesRead = prefixLength - position;
			if (prefixBytesRead > bufferSize) {
				prefixBytesRead = bufferSize;
			}
			ComparableObject.arrcpy(buffer, index, prefix.bytes, position, prefixBytesRead);
			bufferSize -= prefixBytesRead;
			index += prefixBytesRead;
			bytesRead = prefixBytesRead;
		}

		// Read remaining bytes from the original stream.
		if (bufferSize > 0) {
			int r = underlying.Read(buffer, index, bufferSize);
			// A -1 from the underlying stream marks end of input; it is only passed on when no
			// prefix bytes were copied.
			if (r > 0) {
				bytesRead += r;
			} else if (r < 0 && bytesRead == 0) {
				return r;
			}
		}

		// Advance the position by the number of bytes read.
		position += bytesRead;
		this.position = position;

		return bytesRead;
	}

	// Not supported.
	@Override
	public void Seek(int offset, int position) {
		throw new otException("Operation not supported.");
	}

	/**
	 * Close is unsupported; Dispose is the only way to release the underlying stream.
	 */
	@Override
	public boolean Close() {
		throw new otException("Operation not supported.");
	}

	// Not supported.
	@Override
	public int Length() {
		throw new otException("Operation not supported.");
	}

	@Override
	public boolean OpenReadonly() {
		throw new otException("Operation not supported.");
	}

	// Not supported
	@Override
	public int Tell() {
		throw new otException("Operation not supported.");
	}

	@Override
	public boolean IsOpen() {
		return true;
	}
}
