package core.otFoundation.crypto;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteArrayBuffer;
import unnamed.ByteStore;
import unnamed.ByteStore2;

/**
 * Signs and checks messages with an HMAC-SHA256 under one shared key; the signature travels as the
 * raw 32-byte MAC (callers send it as hex).
 */
public class HMACVerification {

	private final byte[] mKey;

	public HMACVerification(ByteStore key) {
		int length = key.Length();
		mKey = new byte[length];
		for (int i = 0; i < length; i++) {
			mKey[i] = key.getByte(i);
		}
	}

	public ByteArrayBuffer GetSignature(byte[] message) {
		return GetSignature(message, message.length);
	}

	public ByteArrayBuffer GetSignature(ByteStore message) {
		return GetSignature(message.toByteArray(), message.Length());
	}

	private ByteArrayBuffer GetSignature(byte[] message, int length) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// An empty key is not accepted by SecretKeySpec; HMAC pads a short key with zeros anyway.
			mac.init(new SecretKeySpec(mKey.length == 0 ? new byte[1] : mKey, "HmacSHA256"));
			mac.update(message, 0, length);
			byte[] result = mac.doFinal();
			return new ByteArrayBuffer(result, result.length, false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True only when signature is exactly the HMAC of message (compared in constant time).
	 */
	public boolean VerifyMessage(ByteStore message, ByteStore signature) {
		if (message == null || signature == null) {
			return false;
		}
		ByteArrayBuffer expected = GetSignature(message);
		byte[] given = new byte[signature.Length()];
		for (int i = 0; i < given.length; i++) {
			given[i] = signature.getByte(i);
		}
		return MessageDigest.isEqual(expected.data, given);
	}

	public boolean VerifyMessage(ByteStore2 message, ByteStore2 signature) {
		return VerifyMessage((ByteStore) message, (ByteStore) signature);
	}
}
