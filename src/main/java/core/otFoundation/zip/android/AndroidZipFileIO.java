/*
 * Adapts a BufferedInputStream to the AbstractFile interface for forward-only reading. Only the
 * two-argument Read, Close, Dispose(boolean) and the no-argument Open do anything. Every other
 * member, including all writes, seeks and the other Open overloads, throws otException "Not
 * Implemented". Close and Dispose both close the wrapped stream, and Dispose also clears it so a
 * second Dispose does nothing.
 */
package core.otFoundation.zip.android;

import core.otFoundation.exception.otException;

import java.io.BufferedInputStream;
import java.io.IOException;

import unnamed.AbstractFile;
import unnamed.DatabaseStore;

public class AndroidZipFileIO extends AbstractFile {

    /**
     * Set by the constructor and cleared by Dispose; Read and Close use it without a null check.
     */
    BufferedInputStream mStream;

    @Override
    public int Write(byte[] buffer, int count) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        throw new otException("Not Implemented");
    }

    public int otWriteModify(int writeIfOne, byte[] buffer, int count) {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean Close() {
        // Always returns true; any failure to close, including the case where Dispose has already
        // cleared the stream, is only printed.
        try {
            mStream.close();
        }
        catch(Throwable x) {
            x.printStackTrace();
        }
        return true;
    }

    /**
     * Does no work and reports 0, since the stream is ready from construction.
     */
    public int Open() {
        return 0;
    }

    @Override
    public void Dispose(boolean disposing) {
        // Acts only when disposing is true; clearing mStream afterwards makes repeated calls skip
        // the close.
        if (disposing && mStream != null) {
            try {
                mStream.close();
            }
            catch(IOException x) {
                x.printStackTrace();
            }
            mStream = null;
        }

    }

    @Override
    public void Flush() {
        throw new otException("Not Implemented");
    }

    @Override
    public DatabaseStore GetFileReference() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean IsOpen() {
        throw new otException("Not Implemented");
    }

    @Override
    public int Length() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean OpenReadonly() {
        throw new otException("Not Implemented");
    }

    @Override
    public boolean OpenWriteOnly() {
        throw new otException("Not Implemented");
    }

    @Override
    public int Read(byte[] buffer, int length) {
        int ans = 0;
        try {
            // Passes the stream's result through, so the end of the stream returns -1; an
            // exception is printed and rethrown as otException.
            ans = mStream.read(buffer, 0, length);
        }
        catch(Throwable x) {
            x.printStackTrace();
            throw new otException(x.toString());
        }
        return ans;
    }

    @Override
    public int Read(byte[] buffer, int offset, int length) {
        throw new otException("Not Implemented");
    }

    @Override
    public void Seek(int offset, int origin) {
        throw new otException("Not Implemented");
    }

    @Override
    public void SetFileReference(DatabaseStore value) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Tell() {
        throw new otException("Not Implemented");
    }

    @Override
    public int Open(int flags) {
        throw new otException("Not Implemented");
    }

    @Override
    public int Open(DatabaseStore file, int flags) {
        throw new otException("Not Implemented");
    }

    /**
     * The stream is used as given, and Close and Dispose both close it.
     */
    public AndroidZipFileIO(BufferedInputStream bufferedInputStream) {
        mStream = bufferedInputStream;
    }
}
