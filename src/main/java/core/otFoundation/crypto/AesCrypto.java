package core.otFoundation.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteStore2;

/**
 * AES in CBC mode with a zero IV under the given key (16, 24 or 32 bytes). With padded set, any
 * length is taken and PKCS#5 padding is added on encryption and removed on decryption; without it
 * the caller hands whole 16-byte blocks (the encrypted file writer pads its chunks itself). Every
 * call is independent, so blocks can be decrypted in any order. A failure gives null.
 */
public class AesCrypto {

	private SecretKeySpec mKey;
	private final boolean mPadded;

	public AesCrypto(ByteStore2 key, boolean padded) {
		byte[] keyBytes = new byte[key.length];
		System.arraycopy(key.bytes, 0, keyBytes, 0, key.length);
		mKey = new SecretKeySpec(keyBytes, "AES");
		mPadded = padded;
	}

	public ByteStore2 encryptData(ByteStore2 data) {
		return run(Cipher.ENCRYPT_MODE, data, 0);
	}

	public ByteStore2 decryptData(ByteStore2 data) {
		return run(Cipher.DECRYPT_MODE, data, 0);
	}

	/** Decrypts the bytes of data from offset up to its length. */
	public ByteStore2 decryptData(ByteStore2 data, int offset) {
		return run(Cipher.DECRYPT_MODE, data, offset);
	}

	private ByteStore2 run(int mode, ByteStore2 data, int offset) {
		if (mKey == null || data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(mPadded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
			cipher.init(mode, mKey, new IvParameterSpec(new byte[16]));
			byte[] result = cipher.doFinal(data.bytes, offset, data.length - offset);
			return new ByteStore2(result, result.length, true);
		} catch (Exception e) {
			return null;
		}
	}

	public void Dispose() {
		mKey = null;
	}
}
