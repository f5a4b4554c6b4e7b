/*
 * Loads a per-customer manifest file, checks its RSA signature, derives an AES key from the
 * customer or bundled identifier, decrypts the payload and parses it into a ProductStateChecker.
 * loadManifest picks the folder and the file, then hands off to readAndVerifyManifest, which reads
 * two length-prefixed blocks through readPrefixedText. readAndVerifyManifest needs source to be an
 * otApplication and owner an otDevice, as the application-and-device constructor sets them. Most
 * failures along the way end in a null result rather than an exception.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.crypto.RSAVerification;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;
import core.otFoundation.text.otEncoding;

import java.security.MessageDigest;

public final class ManifestLoader extends ComparableObject {
    /**
     * Cast to otApplication for the bundled manifest identifier when a manifest is read.
     */
    public Object source;
    /**
     * Cast to otDevice for the platform name, which is used both in the key text and in the
     * failure log.
     */
    public ComparableObject owner;

    public ManifestLoader(Object sourceObject) {
        source = sourceObject;
        owner = null;
    }

    public ManifestLoader(otApplication app, otDevice device) {
        source = app;
        owner = device;
    }

    public ManifestLoader(otLibrary library, IndexedSequence manifestItems) {
        source = library;
        owner = (ComparableObject) manifestItems;
    }

    public ManifestLoader() {
    }

    /**
     * Returns null unless the file opens, both blocks read, the signature verifies, the key
     * derives and decryption succeeds. manifestType 1 takes the XML route, 2 uses LicenseParser,
     * and any other value yields null.
     */
    public ProductStateChecker readAndVerifyManifest(long customerId, FileEntry2 manifestFile, int manifestType) {
        // A null entry and a file that fails to open are handled alike: both return null.
        SeekableFile seekableManifestFile = manifestFile == null ? null : manifestFile.OpenReadonly();
        if (seekableManifestFile == null) {
            if (seekableManifestFile != null) {
                seekableManifestFile.Dispose();
                return null;
            }
            else {
                return null;
            }
        }
        else {
            ByteStore2 manifestBytes;
            ByteStore2 manifestSignatureBytes;
            boolean signatureFound;

            try {
                manifestBytes = ManifestLoader.readPrefixedText(seekableManifestFile);
                signatureFound = false;
                if (manifestBytes == null) {
                    manifestSignatureBytes = null;
                }
                else {
                    // One byte between the two blocks is read and discarded without being
                    // inspected, so any single separator byte is accepted.
                    byte[] separatorBuffer = new byte[1];
                    seekableManifestFile.Read(separatorBuffer, 0, separatorBuffer.length);

                    manifestSignatureBytes = ManifestLoader.readPrefixedText(seekableManifestFile);
                    if (manifestSignatureBytes != null) {
                        signatureFound = true;
                    }
                }
            }
            finally {
                // The file is released before verification and decryption, including when reading
                // throws.
                seekableManifestFile.Dispose();
            }

            // signatureFound becomes true only after both blocks are read, so manifestBytes is
            // non-null whenever verification runs.
            if (!signatureFound || !new RSAVerification().VerifyMessage(manifestBytes,
                    manifestSignatureBytes)) {
                return null;
            }
            else {
                String nameChange = ((otDevice) owner).getPlatformName();

                OtString param = ((otApplication) source).GetBundledManifestIdentifier();

                OtString customerIDString;
                // Example: customer 42 on platform name P hashes the text 42:P. An id of -1 or
                // below instead hashes bundled_app_ followed by the bundled identifier and
                // _secret.
                if (customerId > -1L){
                    customerIDString= OtString.format("%1$d:%2$s", customerId, nameChange);
                } else {
                    customerIDString = OtString.format("bundled_app_%1$s_secret", param.value);
                }

                MutableText curString3 = null;
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] digest = messageDigest.digest(customerIDString.value.getBytes());
                    ByteStore2 curString2 = new ByteStore2(digest, digest.length, true);
                    // SHA-256 yields 32 bytes; the length is clamped to the store's capacity
                    // before hex encoding.
                    if (digest.length > curString2.capacity) {
                        curString2.length = curString2.capacity;
                    } else {
                        curString2.length = digest.length;
                    }
                    String hexString = ByteStore2.toHexString(curString2.bytes, curString2.length);
                    MutableText curString = new MutableText(hexString);
                    curString3 = new MutableText(curString);
                } catch (Exception e) {
                    // A hashing failure leaves curString3 null, which makes the method return null
                    // below instead of throwing.
                    otLogger.Instance().LogException("x00", "Couldn't generate sha256 hash", e);
                }

                AesCrypto aesCrypto;
                if (curString3 == null) {
                    aesCrypto = null;
                }
                else {
                    // The part of the hex digest text bounded by indexes 12 and 44 becomes the AES
                    // key bytes.
                    OtString subSubCurString = curString3.substringOT(12, 44);
                    ByteStore2 keyBytes = StringUtil.toBytes(subSubCurString.value);
                    aesCrypto = new AesCrypto(keyBytes, false);
                }
                if (aesCrypto == null) {
                    if (aesCrypto == null) {
                        return null;
                    }
                    aesCrypto.Dispose();
                    return null;
                }
                else {
                    ByteStore2 decryptedManifestBytes;

                    // The AES object is disposed on each exit from this block: when decryption
                    // throws, when it returns null, and before parsing.
                    try {
                        decryptedManifestBytes = aesCrypto.decryptData(manifestBytes);
                    }
                    catch (Throwable e) {
                        aesCrypto.Dispose();
                        throw e;
                    }
                    if (decryptedManifestBytes == null) {
                        aesCrypto.Dispose();
                        return null;
                    }
                    else {
                        aesCrypto.Dispose();
                        ItemProvider parser = null;
                        if (manifestType != 1) {
                            if (manifestType == 2) parser = new LicenseParser();
                        }
                        else {
                            // An XML payload must be longer than two bytes and begin with the
                            // characters <? to be parsed; any other payload returns null.
                            if (decryptedManifestBytes.length <= 2) {
                                return null;
                            }

                            byte firstByte;
                            if (decryptedManifestBytes.capacity > 0) {
                                firstByte = decryptedManifestBytes.bytes[0];
                            }
                            else {
                                firstByte = 0;
                            }

                            byte secondByte;
                            if (1 < decryptedManifestBytes.capacity) {
                                secondByte = decryptedManifestBytes.bytes[1];
                            }
                            else {
                                secondByte = 0;
                            }
                            if (firstByte != '<' || secondByte != '?') {
                                return null;
                            }
                            parser = new ManifestParser();
                        }
                        if (parser == null) {
                            return null;
                        }
                        else {
                            ProductStateChecker manifest;
                            // Only the first length bytes of the decrypted buffer are handed to
                            // the parser.
                            ManifestInputReader xmlReader2 = new ManifestInputReader(decryptedManifestBytes.bytes, decryptedManifestBytes.length, true);

                            try {
                                manifest = parser.resolve(xmlReader2);
                                if (manifest == null) {
                                    // A null parse result is logged with the customer id, platform
                                    // name and manifest type, and null is still returned.
                                    otLogger.Instance().LogError(String.format("Manifest read failure for customer: %d. Device ID '%s', manifest version %d", customerId, ((otDevice) owner).getPlatformName(), manifestType));
                                }
                            }
                            finally {
                                // The reader is disposed even if resolve throws.
                                xmlReader2.Dispose();
                            }
                            return manifest;
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: 7 gives customer_7, 0 gives customer_0, and -1 or lower gives bundled. This is the
     * same -1 cutoff used when building the key text.
     */
    public static String customerFolderName(long l) {
        return l > -1L
                ? String.format("customer_%1$d", l)
                : "bundled";
    }

    public ProductStateChecker loadManifest(long l) {
        String targetFileName = "manifest.json";
        // Type 2 is used when manifest.json exists, 1 when only manifest.xml exists, and 0 when
        // neither is found; in that last case a null entry is passed on and the result is null.
        int curInt = 0;

        StorageFolder dataStore = AppServices.getBookData();
        String folderName = ManifestLoader.customerFolderName(l);

        // The book-data store is cast to FileDirectory, so any other store type throws here.
        FileDirectory directoryEntry = ((FileDirectory) dataStore).getSubdirectory(folderName);
        DatabaseStore curEntry = null;

        if (directoryEntry != null) {
            curEntry = directoryEntry.getFile(targetFileName);
            if (curEntry != null) {
                curInt = 2;
            }
            else {
                targetFileName = "manifest.xml";
                curEntry = directoryEntry.getFile(targetFileName);
                if (curEntry != null) {
                    curInt = 1;
                }
            }
        }
        ProductStateChecker manifest = this.readAndVerifyManifest(l, (FileEntry2) curEntry, curInt);
        return manifest;
    }

    /**
     * Reads a '-' followed by decimal digits as the byte count, then reads that many bytes and
     * decodes them as UTF-8. Example: the bytes -12 followed by a newline read 12 content bytes
     * after the newline. The first non-digit after the count is consumed as the delimiter. Without
     * a leading '-', the count stays 0 and empty text is returned.
     */
    public static ByteStore2 readPrefixedText(SeekableFile file) {
        byte[] buffer = new byte[1];
        int textLength = 0;
        boolean hasLengthPrefix = false;

        // the text is prefixed with '-' followed by its length in decimal digits
        int bytesRead = file.Read(buffer, 0, buffer.length);
        if (bytesRead == 1 && buffer[0] == '-') {
            hasLengthPrefix = true;
        }
        if (hasLengthPrefix) {
            bytesRead = file.Read(buffer, 0, buffer.length);
            while (bytesRead == 1 && buffer[0] >= '0' && buffer[0] <= '9') {
                char ch = (char) buffer[0];
                textLength = textLength * 10 + (ch - '0');
                bytesRead = file.Read(buffer, 0, buffer.length);
            }
        }
        ByteArrayBuffer contentBuffer = new ByteArrayBuffer(textLength);
        // Near the end of the file contentRead can be smaller than textLength; only the bytes
        // actually read are decoded.
        int contentRead = file.Read(contentBuffer.data, 0, textLength);
        String text = otEncoding.Utf8().GetString(contentBuffer, 0, contentRead);
        return StringUtil.toBytes(text);
    }
}
