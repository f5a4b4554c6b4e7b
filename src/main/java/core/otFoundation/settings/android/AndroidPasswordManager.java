/*
 * Keeps credential strings in private SharedPreferences through the nested SecurePreferences
 * class. Each instance opens the file "secure_" plus its name and names entries by the Base64
 * SHA-256 of their name. Values are AES-CBC encrypted with a fresh random IV placed in front of
 * the ciphertext, and the whole is stored as Base64. All instances share one 32-byte key, made
 * once and kept in a separate preference file. Reading reverses this layout and turns any failure
 * into null.
 */
package core.otFoundation.settings.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Android side of the password manager: credentials live in private shared preferences, one
 * preference file per server, with keys hashed and values AES-encrypted.
 */
public final class AndroidPasswordManager {

    /**
     * Private, so the outer class is never instantiated; it only groups SecurePreferences.
     */
    private AndroidPasswordManager() {
    }

    /**
     * One preference file of encrypted values. The AES key is made at random on first use and kept
     * in the app's private preferences; a value that cannot be decrypted reads as null.
     */
    public static class SecurePreferences {

        private static final String KEY_FILE = "secure_preferences_key";
        private final SharedPreferences preferences;
        private final SecretKeySpec key;

        public SecurePreferences(Context context, String name) {
            this.preferences = context.getSharedPreferences("secure_" + name, Context.MODE_PRIVATE);
            // The key comes from a shared file, so every preference file is encrypted under the
            // same key.
            this.key = loadKey(context);
        }

        public String getValue(String name) {
            // Lookups go by the hashed name, so the plain name is never stored as a preference
            // key.
            String stored = preferences.getString(hashKey(name), null);
            if (stored == null) {
                return null;
            }
            try {
                byte[] data = Base64.decode(stored, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The first 16 bytes are the IV written by encrypt and the rest is ciphertext. For
                // example, a 5-byte UTF-8 value pads to one block, giving 32 stored bytes.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
                return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Bad Base64, data under 16 bytes or a wrong key all read as null instead of
                // throwing.
                return null;
            }
        }

        /** Stores value under name (a null value removes it); true when written. */
        public boolean putValue(String name, String value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value == null) {
                editor.remove(hashKey(name));
            } else {
                editor.putString(hashKey(name), encrypt(value));
            }
            // commit writes synchronously and reports whether the write succeeded.
            return editor.commit();
        }

        private String encrypt(String value) {
            try {
                byte[] iv = new byte[16];
                // A new IV per call makes equal values encrypt to different stored strings.
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] data = new byte[16 + encrypted.length];
                System.arraycopy(iv, 0, data, 0, 16);
                System.arraycopy(encrypted, 0, data, 16, encrypted.length);
                return Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new SecurePreferencesException(e);
            }
        }

        private static String hashKey(String name) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new SecurePreferencesException(e);
            }
        }

        /**
         * Synchronized so that two first uses at once cannot each generate and store a different
         * key.
         */
        private static synchronized SecretKeySpec loadKey(Context context) {
            SharedPreferences keyStore = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
            String stored = keyStore.getString("key", null);
            byte[] keyBytes;
            if (stored == null) {
                keyBytes = new byte[32];
                new SecureRandom().nextBytes(keyBytes);
                // The key is saved before it is returned, so no value is stored under a key that
                // was never kept.
                keyStore.edit().putString("key", Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
            } else {
                keyBytes = Base64.decode(stored, Base64.NO_WRAP);
            }
            return new SecretKeySpec(keyBytes, "AES");
        }

        public static class SecurePreferencesException extends RuntimeException {

            public SecurePreferencesException(Throwable e) {
                super(e);
            }
        }
    }
}
