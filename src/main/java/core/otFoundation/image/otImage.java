/*
 * Wraps image data for the core and builds images through the image factory from the object graph.
 * Raw bytes are routed by their leading PNG signature, and files and streams are read whole before
 * decoding. Streams tied to a library product with a DRM key are read through an
 * EncryptedInputStream. Data URIs are base64-decoded, and DecryptImage decrypts a book's bytes in
 * place with the key loaded for that book.
 */
package core.otFoundation.image;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.android.IoC;
import core.otFoundation.crypto.AesCrypto;

import unnamed.AbstractFile;
import unnamed.Book;
import unnamed.ByteStore2;
import unnamed.ComparableObject;
import unnamed.DatabaseStore;
import unnamed.EncryptedInputStream;
import unnamed.GlyphRenderer;
import unnamed.LibraryProduct;
import unnamed.MutableText;
import unnamed.RegexMatcher;
import unnamed.SeekableFile;

/**
 * This class represents the core's image object
 */
public class otImage extends ComparableObject {

    static boolean mUseCGLayer = true;

    /**
     * Nothing in this class assigns these fields, so here they stay null and 0.
     */
    protected byte[] mSourceData = null;
    protected int mSourceDataLen = 0;
    public byte[] GetSourceData() { return mSourceData; }
    public int GetSourceDataLen() { return mSourceDataLen; }
    
    /**
     * These base implementations return fixed defaults: no save, zero size, not mutable and no
     * draw primitives.
     */
    public  boolean SaveImageToFile(DatabaseStore path) { return false; }
    public  int GetHeight() { return 0; }
    public  int GetWidth() { return 0; }
    public  boolean IsMutable() { return false; }
    public  GlyphRenderer GetDrawPrimitives() { return null; }

    public static otImage GetNamedImage(MutableText path)
    {
        // The path text is handed unchanged to the factory's Create(String).
        return IoC.Graph().ImageFactory().Create(path.buffer.toString());
    }

    /**
     * Create an otImage object from an input byte array of PNG or JPEG raw image data.
     * @param data the byte array of image data.
     * @param len the length of the byte array.
     * @return the newly created otImage instance.
     */
    public static otImage CreateImageFromData(byte[] data, int len)
    {
        // Check if this is a PNG header: 89 50 4E 47
        if( len>4 && data[0]==(byte)0x89 && data[1]==(byte)0x50 && data[2]==(byte)0x4E && data[3]==(byte)0x47 )
        {
            // Only data longer than four bytes can take this route. A four-byte buffer goes to the
            // JPEG path even if it carries the signature, and both paths end in the same factory
            // call.
            return CreateImageFromPng(data, len);
        }
        else
        {
            return CreateImageFromJpg(data, len);
        }
    }

    public static otImage CreateImageFromFile(SeekableFile file) {
        otImage img = null;
        if (file==null) return null;
        // Remembers whether the caller had the file open, so that only a connection opened here is
        // closed again.
        boolean hadOpenConnection = file.IsOpen();
        if (!hadOpenConnection) {
            file.OpenReadonly();
        }
        // If OpenReadonly fails the file stays closed and the method returns null.
        if (file.IsOpen())
        {
            int length = file.Length();
            byte[] bytes = new byte[length];
            // The decode uses the count actually read, not Length(), so a short read passes fewer
            // bytes on.
            int nRead = file.Read(bytes, length);
            img = CreateImageFromData(bytes,nRead);
        }
        if (!hadOpenConnection) {
            file.Close();
        }
        return img;
    }

    public static otImage CreateImageFromJpg(byte[] data, int len) {
        // A length of zero or less gives null without calling the factory, and CreateImageFromPng
        // keeps the same rule.
        if (len<=0) return null;
        return IoC.Graph().ImageFactory().Create(data, len);
    }

    public static otImage CreateImageFromPng(byte[] data, int len)
    {
        if (len<=0) return null;
        return IoC.Graph().ImageFactory().Create(data,len);
    }

    public static otImage CreateTextDecorationFromData(byte[] data, int len) {
        // Check if this is a PNG header: 89 50 4E 47
        if( len>4 && data[0]==(byte)0x89 && data[1]==(byte)0x50 && data[2]==(byte)0x4E && data[3]==(byte)0x47 )
        {
            return CreateTextDecorationFromPng(data, len);
        }
        else
        {
            return CreateTextDecorationFromJpg(data, len);
        }
    }

    /**
     * Both text-decoration builders return null, so CreateTextDecorationFromData always yields
     * null here.
     */
    public static otImage CreateTextDecorationFromJpg(byte[] data, int len)
    {
        return null;
    }

    public static otImage CreateTextDecorationFromPng(byte[] data, int len) {
        return null;
    }

    /**
     * A missing entry or book leaves the key null, which makes ImageFromEncryption read the stream
     * as plain data.
     */
    public static otImage ImageFromStream(SeekableFile stream, LibraryProduct entry) {
        ByteStore2 key = null;
        if (entry != null) {
            Book book = entry.getContent();
            if (book != null) {
                key = book.getDrmKey();
            }
        }

        return ImageFromEncryption(stream,key);
    }

    /**
     * The store is wrapped in a new AbstractFile for the read, and the finally block disposes it
     * even when decoding throws.
     */
    public static otImage ImageFromFile(DatabaseStore file, LibraryProduct entry) {
        if (file==null) return null;
        AbstractFile afile = AbstractFile.CreateInstance();
        otImage img;
        try {
            afile.SetFileReference(file);
            img = otImage.ImageFromStream(afile, entry);
        } finally {
            if (afile!=null) afile.Dispose();
        }
        return img;
    }

    public static otImage ImageFromEncryption(SeekableFile stream, ByteStore2 key) {
        if (key!=null) {
            // Because OpenReadonly runs here first, CreateImageFromFile sees an open stream and
            // leaves the closing to the Dispose below.
            EncryptedInputStream encstream = new EncryptedInputStream(stream,key);
            try {
                encstream.OpenReadonly();
                return otImage.CreateImageFromFile(encstream);
            } finally {
                encstream.Dispose();
            }
        } else {
            return otImage.CreateImageFromFile(stream);
        }
    }

    public static otImage ImageFromDataUri(String path) {
        // Returns null unless the text starts with a data:image/...;base64, prefix. The lazy .*?
        // stops at the first ;base64, so only that prefix is stripped before decoding.
        if (path==null || !s_DataUriRegex.pattern.matcher(path).find()) return null;
        ByteStore2 bytes = ByteStore2.fromBase64(s_DataUriRegex.pattern.matcher(path).replaceAll(""));
        return otImage.CreateImageFromData(bytes.bytes, bytes.length);

    }
    /**
     * This static field is read by ImageFromDataUri, and class initialization sets it before that
     * method can run.
     */
    static RegexMatcher s_DataUriRegex = new RegexMatcher("^data:image/.*?;base64,");


    /**
     * Decrypts bufferLen bytes starting at offset in place and returns how many plaintext bytes
     * were written back. It returns 0 when the book has no key or decryption yields null.
     */
    public static int DecryptImage(byte[] buffer, int offset, int bufferLen, long bookId)
    {
        ByteStore2 key = DRMManager.getInstance().loadContent(bookId);

        if( key!=null )
        {
            AesCrypto aes = new AesCrypto(key,true);
            try
            {
                // limit the decrypted range to the store's capacity
                ByteStore2 sizedStore = new ByteStore2(buffer,offset+bufferLen,false);
                // Example: offset 16 and bufferLen 100 ask for length 116, which is capped to the
                // store's capacity if that is smaller.
                if (offset+bufferLen>sizedStore.capacity)
                    sizedStore.length = sizedStore.capacity;
                else
                    sizedStore.length = offset+bufferLen;
                // The plaintext is copied back into the caller's buffer from buffer[offset]
                // onward, overwriting the input bytes.
                ByteStore2 result = aes.decryptData(sizedStore,offset);
                if (result!=null) {
                    byte[] dstBytes = result.bytes;
                    int dstLen = result.length;
                    for (int i=0; i < dstLen; ++i)
                    {
                        buffer[offset+i] = dstBytes[i];
                    }
                    return dstLen;
                }
            }
            finally
            {
                // The cipher is disposed even when decryption throws.
                aes.Dispose();
            }

        }
        return 0;
    }
}
