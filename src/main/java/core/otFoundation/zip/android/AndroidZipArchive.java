/*
 * Wraps a zip file held in a DatabaseStore as an otZipArchive. Lookups by path go through the
 * ZipFile kept in mArchive, while unzipping or zipping a whole folder streams the archive file
 * directly. OpenFile loads one entry fully into memory as an otZipEntryStream, ExtractEntry copies
 * one entry into another store, and ContainsPath only probes the entry table. Each of these three
 * drops one leading slash from the requested path before the lookup. Failures are caught and
 * reported through otTelemetry rather than thrown, so callers see null, false or partly written
 * output.
 */
package core.otFoundation.zip.android;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;
import core.otFoundation.zip.otZipArchive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.AbstractFile;
import unnamed.CallbackAdapter2;
import unnamed.DatabaseStore;
import unnamed.StorageFolder;
import unnamed.DisposableHandle2;
import unnamed.FileDirectory;
import unnamed.LazyValue;
import unnamed.SeekableFile;

public class AndroidZipArchive extends otZipArchive {


    /**
     * Holds one entry's uncompressed bytes in memory, split into StripeSize chunks, and serves
     * reads and seeks from that copy; the ZipFile is only used in the constructor.
     */
    public static class otZipEntryStream implements SeekableFile, DisposableHandle2 {
        private static final int StripeSize = 8192;
        /**
         * _contents[i] covers bytes i*StripeSize through (i+1)*StripeSize-1; only the last stripe
         * may be partly filled, and _length marks where the real data ends.
         */
        private final byte[][] _contents;
        private final int _length;
        /**
         * Current read offset; Seek can move it anywhere, and Read only copies while it is below
         * _length.
         */
        private int _position = 0;

        /**
         * The boxed variant delegates to the boxed three-argument Read at buffer offset 0.
         */
        public int Read(Byte[] buffer, int count) {
            return Read(buffer, 0, count);
        }

        @Override
        public int Read(byte[] buffer, int count) {
            return this.Read(buffer, 0, count);
        }

        @Override
        public int Read(byte[] buffer, int buffer_offset, int count) {
            int offset = buffer_offset;
            int position = _position;
            // Starting stripe index. Each loop pass copies from one stripe and moves to the next,
            // so after the first pass seqOffset is always 0.
            int seqPosition = position / StripeSize;
            while(seqPosition < _contents.length && count > 0 && _position < _length)
            {
                int currentPos = _position;
                int seqOffset = currentPos % StripeSize;
                // Example: at _position 8000 with count 500, this pass copies min(500, 8192-8000)
                // = 192 bytes from stripe 0, and the next pass copies the remaining 308 bytes from
                // the start of stripe 1.
                int actual_count = Math.min(count, StripeSize - seqOffset);
                // Only the last stripe can hold fewer than StripeSize real bytes, so it alone is
                // clamped to what remains before _length.
                if(seqPosition == _contents.length-1)
                {
                    actual_count = Math.min(actual_count, _length - _position);
                }
                System.arraycopy(_contents[seqPosition], seqOffset, buffer, offset, actual_count);
                offset += actual_count;
                count -= actual_count;
                _position += actual_count;
                seqPosition += 1;
            }
            // Returns the number of bytes actually copied, which is 0 rather than -1 at or past
            // the end.
            return _position - position;
        }

        /**
         * Reads into a temporary primitive array, then boxes each byte into buffer starting at
         * buffer_offset; count must not exceed buffer.length - buffer_offset, the size of that
         * temporary array.
         */
        public int Read(Byte[] buffer, int buffer_offset, int count) {
            byte[] data = new byte[buffer.length - buffer_offset];
            int num_bytes = Read(data, 0, count);
            for(int i = 0; i < num_bytes; i += 1)
            {
                buffer[i + buffer_offset] = data[i];
            }
            return num_bytes;
        }

        public otZipEntryStream(ZipFile file, ZipEntry zipEntry) throws IOException {
            _length = (int) zipEntry.getSize();
            // Example: a 20000-byte entry needs ceil(20000/8192) = 3 stripes, and the last one
            // holds 3616 bytes.
            int stripes = (int) Math.ceil((double) _length / (double)StripeSize);
            _contents = new byte[stripes][StripeSize];
            InputStream inputStream = file.getInputStream(zipEntry);
            try {
                for (int currentStripe = 0; currentStripe < stripes; currentStripe += 1) {
                    byte[] stripe = _contents[currentStripe];
                    int dstOffset = 0;
                    // Keeps reading until the stripe is full, because a single read may return
                    // fewer bytes than asked; a read of 0 or -1 ends this stripe early.
                    while (dstOffset < stripe.length) {
                        int bytesRead = inputStream.read(stripe, dstOffset, stripe.length - dstOffset);
                        if (bytesRead <= 0)
                            break;
                        dstOffset += bytesRead;
                    }
                }
            }
            finally {
                // Closed in finally so the entry stream is released even if a read throws; the
                // ZipFile itself stays open for later lookups.
                inputStream.close();
            }
        }

        /**
         * Nothing needs releasing because the bytes live in memory, so Close and Dispose do no
         * work and IsOpen always reports true.
         */
        @Override
        public boolean Close() {
            this.Dispose();
            return true;
        }

        @Override
        public void Dispose() {
        }

        @Override
        public boolean IsOpen() {
            return true;
        }

        @Override
        public int Length() {
            return _length;
        }

        @Override
        public boolean OpenReadonly() {
            return true;
        }

        @Override
        public void Seek(int offset, int origin) {
            // Origin 0 sets an absolute offset, 1 moves relative to the current position, and 2
            // counts offset bytes back from _length, so Seek(10, 2) on a 100-byte entry lands at
            // 90; any other origin leaves the position unchanged.
            switch(origin) {
                case 0:
                    _position = offset;
                    break;
                case 1:
                    _position += offset;
                    break;
                case 2:
                    _position = _length - offset;
                    break;
            }
        }

        @Override
        public int Tell() {
            return _position;
        }
    }

    /**
     * Chunk size used for copying in both UnzipContentsToFolder and CustomZipFile.zipIt.
     */
    public static final int BUFFER_SIZE = 1024;
    private static final String TAG = "AndroidZipArchive";

    /**
     * Opens mFile's path as a ZipFile and returns null after logging on any failure; the file
     * argument only appears in the log message.
     */
    private ZipFile createZipFile(DatabaseStore file)
    {
        ZipFile ans = null;
        try {
            ans = new ZipFile(mFile.getPath());
        }
        catch (Throwable x) {
            String message = "file=" + (file != null ? file.getPath() : "null");
            otTelemetry.LogExceptionMessage(message);
            otTelemetry.LogException(new otException(x.getMessage()));
        }
        return ans;
    }
    public static ZipFile openZipFile(AndroidZipArchive archive, DatabaseStore file) {
        return archive.createZipFile(file);
    }
    /**
     * Source of the ZipFile for this archive. Every lookup casts its get() result to ZipFile, and
     * its initialized flag tells finalize whether one was ever produced.
     */
    private final LazyValue mArchive;

    /**
	 * 
	 * @param zipFile The file to create this archive around
	 */
	public AndroidZipArchive(DatabaseStore zipFile) {
        super(zipFile);
        mArchive = new LazyValue(new CallbackAdapter2(this, zipFile, 2));
	}

    @Override
	public void finalize() throws Throwable {
        if (mArchive != null) {
            LazyValue lazyValue = mArchive;
            // Checks initialized first so that finalization does not create a ZipFile only to
            // close it.
            if (lazyValue.initialized) {
                if (mArchive.get() != null) {
                    ((ZipFile) mArchive.get()).close();
                }
            }
        }

        super.finalize();
	}

	@Override
	public void UnzipContentsToFolder(StorageFolder zipArchiveFolder) {

        // The folder must be a FileDirectory. The cast runs before the try below, so a failing
        // cast propagates to the caller instead of being logged.
        File destinationDirectory = ((FileDirectory) zipArchiveFolder).dir;

        File zipFile = mFile.getFile();
        try{

            byte[] buffer = new byte[BUFFER_SIZE];

            // ZipInputStream reads entries in file order straight from the archive file,
            // independently of the ZipFile in mArchive.
            ZipInputStream zipInputStream =
                new ZipInputStream(new FileInputStream(zipFile));

            // Write out each ZipEntry to the destinationDirectory

            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                File currentFile = new File(destinationDirectory, entryName);

                //validate that the zipEntry will be written to the destinationDirectory
                if (!currentFile.getCanonicalPath().startsWith(destinationDirectory.getCanonicalPath() + File.separator)) {
                    // Appending File.separator makes a sibling such as /data/outside fail the
                    // check for destination /data/out, and an entry that resolves to the
                    // destination itself also fails. The exception ends the whole unzip in the
                    // catch below, and entries already written stay on disk.
                    throw new SecurityException("unzip security exception");
                }
                // A directory entry only creates that directory, along with any missing parents,
                // and writes no file.
                if (zipEntry.isDirectory()) {
                    currentFile.mkdirs();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                // Parents are created for every file entry because an archive need not list
                // directory entries before their files.
                File parentFile = new File(currentFile.getParent());
                parentFile.mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(currentFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                int length;
                // read returns -1 at the end of the current entry rather than the whole archive,
                // so this loop copies exactly one entry.
                while ((length = zipInputStream.read(buffer)) > 0) {
                    bufferedOutputStream.write(buffer, 0, length);
                }
                bufferedOutputStream.close();
                fileOutputStream.close();
                zipEntry = zipInputStream.getNextEntry();

            }
            zipInputStream.closeEntry();
            zipInputStream.close();
        } catch(Throwable x) {
            String message = "output=" + destinationDirectory.getAbsolutePath() +
                " zipfile=" + mFile.getPath();
            otTelemetry.LogExceptionMessage(message);
            otTelemetry.LogException(new otException(x.getMessage()));
        }
	}

	@Override
	public void ZipContentsOfFolder(StorageFolder zipArchiveFolder) {

        // The archive is written to mFile's path, replacing any file already there, with entry
        // names taken relative to the folder.
        String zipFile = mFile.getFile().getPath();
        String srcFolder = ((FileDirectory) zipArchiveFolder).dir.getPath();

        // A new CustomZipFile for each call keeps its fileList from carrying entries over from an
        // earlier zip.
        new CustomZipFile().zipIt(srcFolder, zipFile);
	}

    @Override
    public SeekableFile OpenFile(String path) {
        SeekableFile ans = null;
        // One leading slash is dropped so callers can pass rooted paths; "/docs/a.txt" looks up
        // the entry "docs/a.txt".
        String zipPath = path.toString();
        if(zipPath.startsWith("/"))
        {
            zipPath = zipPath.substring(1);
        }
        try {
            // Returns null both when the entry is missing and when the lookup or load throws; the
            // whole entry is read into memory before returning.
            ZipFile zipFile = (ZipFile) mArchive.get();
            ZipEntry zipEntry = zipFile.getEntry(zipPath);
            if (zipEntry != null) {
                ans = new otZipEntryStream(zipFile, zipEntry);
            }
        }
        catch(Throwable x) {
            String message = "path=" + path;
            otTelemetry.LogExceptionMessage(message);
            otTelemetry.LogException(new otException(x.getMessage()));
        }
        return ans;
    }

    @Override
    public boolean ContainsPath(String path) {
        // skip the leading slash if it is there
        String zipPath = (path.startsWith("/")) ? path.substring(1) : path;
        // Any exception, including a null ZipFile from mArchive, is logged and reported as false.
        boolean ans = false;
        try {
            ZipFile zipFile = (ZipFile) mArchive.get();
            ZipEntry zipEntry = zipFile.getEntry(zipPath);
            ans = zipEntry != null;
        }
        catch(Throwable x) {
            String message = "path = " + path;
            otTelemetry.LogExceptionMessage(message);
            otTelemetry.LogException(new otException(x.getMessage()));
        }
        return ans;
    }

    @Override
	public boolean ExtractEntry(String entry, DatabaseStore extractedEntry) {

        InputStream inputStream = null;
        try {
            if(entry.startsWith("/"))
            {
                entry = entry.substring(1);
            }
            ZipFile zipFile = (ZipFile) mArchive.get();
            ZipEntry zipEntry = zipFile.getEntry(entry);
            if (zipEntry != null) {
                inputStream = zipFile.getInputStream(zipEntry);
                AbstractFile target = AbstractFile.CreateInstance();
                try {
                    // The target is disposed in finally even when the copy throws; the exception
                    // then reaches the outer catch and false is returned.
                    target.Open(extractedEntry, 1);
                    // Copies in 64 KiB chunks until read reports the end of the entry.
                    byte[] buffer = new byte[64*1024];
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        if (bytesRead <= 0) {
                            break;
                        }
                        target.Write(buffer, bytesRead);
                    }
                }
                finally {
                    target.Dispose();
                }
                // True only when the entry exists and every chunk was written without an
                // exception.
                return true;
            }
        }
        catch (Throwable x) {
            String message = "name=" + entry;
            otTelemetry.LogExceptionMessage(message);
            otTelemetry.LogException(new otException(x.getMessage()));
        }
        finally {
            // The entry stream is closed on every path, and a failure while closing is logged
            // instead of thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch(Throwable x) {
                    String message = "name=" + entry;
                    otTelemetry.LogExceptionMessage(message);
                    otTelemetry.LogException(new otException(x.getMessage()));
                }
            }
        }
        return false;
	}







	/**
	 * Collects every regular file under a folder, then writes them into a new zip, naming each
	 * entry by its path relative to that folder; empty directories produce no entries.
	 */
	public class CustomZipFile {
        /**
         * Relative paths gathered by generateFileList in traversal order; zipIt writes one entry
         * per item.
         */
        List<String> fileList;

        public CustomZipFile() {
            fileList = new ArrayList<String>();
        }



        // traverse the folder and collect the files to zip
        public void generateFileList(String sourceFolder, File node) {

            // add the file
            if (node.isFile()) {
                fileList.add(generateZipEntry(sourceFolder, node.toString()));
            }

            // traverse the folders within the folder (recursive)
            if (node.isDirectory()) {
                String[] subNode = node.list();
                for (String fileName : subNode) {
                    generateFileList(sourceFolder, new File(node, fileName));
                }
            }
        }


        public void zipIt(String sourceFolder, String zipFile) {
            // The list must be filled before writing begins, and calling zipIt twice on one
            // instance would append the same files to the list again.
            generateFileList(sourceFolder, new File(sourceFolder));
            byte[] buffer = new byte[BUFFER_SIZE];

            try {
                FileOutputStream fos = new FileOutputStream(zipFile);
                ZipOutputStream zos = new ZipOutputStream(fos);

                System.out.println("Output to Zip : " + zipFile);
                for (String file : this.fileList) {
                    System.out.println("File Added : " + file);
                    ZipEntry ze = new ZipEntry(file);
                    zos.putNextEntry(ze);
                    // Each entry's data is reread from sourceFolder joined with its relative name,
                    // which reverses generateZipEntry.
                    FileInputStream in = new FileInputStream(sourceFolder + File.separator + file);
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    in.close();
                }
                // putNextEntry closes the previous entry, so only the final entry is closed here
                // before the archive is finished.
                zos.closeEntry();
                zos.close();
                System.out.println("Folder successfully compressed");
            }
            catch(Throwable x) {
                String message = "source=" + sourceFolder + " output=" + zipFile;
                otTelemetry.LogExceptionMessage(message);
                otTelemetry.LogException(new otException(x.getMessage()));
            }
        }
        private String generateZipEntry(String sourceFolder, String file) {
            // Drops sourceFolder and the separator after it: with sourceFolder "/a/b", the file
            // "/a/b/c/d.txt" becomes "c/d.txt".
            return file.substring(sourceFolder.length()+1, file.length());
        }
    }


}
