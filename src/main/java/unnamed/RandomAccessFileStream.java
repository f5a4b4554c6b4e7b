/*
 * Adapts java.io.RandomAccessFile to the AbstractFile interface for a file named by a
 * DatabaseStore reference. A reference must be set, through SetFileReference or Open(reference,
 * mode), before Open can succeed. After that, reads, writes, seeks and tells all act on the same
 * open file and its shared pointer. I/O failures are logged and turned into return codes rather
 * than exceptions. Close and Dispose sync the file to disk before releasing it.
 */
package unnamed;

import core.otFoundation.application.android.ConsoleLogger;
import core.otFoundation.datasource.java.extRandomAccessFile;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStream extends AbstractFile {

	public DatabaseStore fileReference;
	public RandomAccessFile file;

	public RandomAccessFileStream() {
		fileReference = null;
		file = null;
	}

	@Override
	public final boolean Close() {
		// The descriptor is synced before closing so that written data reaches storage. The field
		// is cleared and true is returned even when either step throws.
		try {
			if (this.file != null) {
				this.file.getFD().sync();
				this.file.close();
			}
		} catch (IOException e) {
			ConsoleLogger.loge("t00", "Couldn't close", e);
		}

		this.file = null;
		return true;
	}

	@Override
	public final void Dispose(boolean disposing) {
		// Only a disposing call releases the file; otherwise nothing is touched.
		if (disposing) {
			if (this.file != null) {
				try {
					this.file.getFD().sync();
					this.file.close();
				} catch (IOException e) {
					ConsoleLogger.loge("t00", "Couldn't Dispose", e);
				}

				this.file = null;
			}
		}
	}

	@Override
	public final void Flush() {
	}

	@Override
	public final DatabaseStore GetFileReference() {
		return this.fileReference;
	}

	@Override
	public final boolean IsOpen() {
		return this.file != null;
	}

	@Override
	public final int Length() {
		// Returns 0 when no file is open or when the length cannot be read.
		int nNumBytes = 0;

		try {
			if (this.file != null) {
				nNumBytes = (int) this.file.length();
			}
		} catch (Exception e) {
			ConsoleLogger.loge("t00", "couldn't get length", e);
		}

		return nNumBytes;
	}

	@Override
	public final boolean OpenReadonly() {
		return (Open(0) == 0);
	}

	@Override
	public final boolean OpenWriteOnly() {
		return (Open(1) == 0);
	}

	@Override
	public final int Open(int mode) {
		// Mode 0 opens read-only; the other supported modes open read-write.
		switch (mode) {
		case 0:
			this.file = new extRandomAccessFile(this.fileReference.getFile(), "r").getRaf();
			break;
		case 1:
		case 2:
		case 4:
		case 16:
			this.file = new extRandomAccessFile(this.fileReference.getFile(), "rw").getRaf();
			break;
		default:
			return 203;
		}

		// A null from the wrapper also reports 203, the same code as an unsupported mode.
		return this.file != null ? 0
				: 203;
	}

	@Override
	public final int Read(byte[] nsBuffer, int nNumBytes) {
		// Reads into the start of the buffer and returns the count. It returns -1 at end of file,
		// when the file is closed, or on an I/O error.
		if (this.file != null) {
			try {
				return this.file.read(nsBuffer, 0, nNumBytes);
			} catch (IOException e) {
				ConsoleLogger.loge("t00", "Couldn't read", e);
			}
		}

		return -1;
	}

	@Override
	public final int Read(byte[] nsBuffer, int nOffset, int nNumBytes) {
		if (this.file != null) {
			try {
				return this.file.read(nsBuffer, nOffset, nNumBytes);
			} catch (IOException e) {
				ConsoleLogger.loge("t00", "Couldn't read", e);
			}
		}

		return -1;
	}

	@Override
	public final int Write(byte[] pBytes, int nNumBytes) {
		if (this.file != null) {
			try {
				this.file.write(pBytes, 0, nNumBytes);
				return nNumBytes;
			} catch (IOException e) {
				ConsoleLogger.loge("t00", "Couldn't write", e);
			}
		}

		return -1;
	}

	@Override
	public final int Write(byte[] pBytes, int nNumBytes, int nOffset) {
		// Unlike the two-argument Write, a closed file yields 0 here, while an I/O error yields
		// -1. The seek is absolute, so the bytes land at nOffset whatever the current pointer is.
		int nRet = 0;

		if (this.file != null) {
			try {
				this.file.seek(nOffset);
				this.file.write(pBytes, 0, nNumBytes);
				nRet = nNumBytes;
			} catch (IOException e) {
				ConsoleLogger.loge("t00", "Couldn't write", e);
				nRet = -1;
			}
		}

		return nRet;
	}

	@Override
	public final void Seek(int nOffset, int position) {
		if (this.file != null) {
			// Origin 0 is absolute and 1 is relative to Tell. Origin 2 moves nOffset bytes back
			// from the end: for example, length 100 and nOffset 10 lands at 90. Any other origin
			// does nothing.
			if (position == 0) {
				try {
					this.file.seek(nOffset);
				} catch (IOException e) {
					ConsoleLogger.loge("t00", "Couldn't seek", e);
				}
			}

			if (position == 1) {
				int nTell = Tell();

				try {
					this.file.seek((long) nTell + nOffset);
				} catch (IOException e) {
					ConsoleLogger.loge("t00", "Couldn't seek", e);
				}
			}

			if (position == 2) {
				long nLength = 0;

				try {
					nLength = this.file.length();
				} catch (IOException e) {
					ConsoleLogger.loge("t00", "Couldn't seek", e);
				}

				try {
					this.file.seek(nLength - nOffset);
				} catch (IOException e) {
					ConsoleLogger.loge("t00", "Couldn't seek", e);
				}
			}
		}
	}

	@Override
	public final void SetFileReference(DatabaseStore fileReference) {
		this.fileReference = fileReference;
	}

	@Override
	public final int Tell() {
		int nPosition = 0;

		if (this.file != null) {
			try {
				nPosition = (int) this.file.getFilePointer();
			} catch (IOException e) {
				ConsoleLogger.loge("t00", "Couldn't tell", e);
			}
		}

		return nPosition;
	}

	@Override
	public final int Open(DatabaseStore fileReference, int mode) {
		this.fileReference = fileReference;
		return Open(mode);
	}
}
