package com.zendesk.sdk.util;

import android.util.Base64;

import com.zendesk.sdk.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Type to encrypt, decrypt and generate secret keys.
 */
public class CryptoUtils {

    private static final String LOG_TAG = CryptoUtils.class.getSimpleName();

    private static final String CHARSET_NAME = "UTF-8";

    private CryptoUtils() {
        //Can't instantiate an util class.
    }

    /**
     * Decrypt the provided encrypted value using the given secret key.  It assumes the provided
     * secret keys matches the algorithm used to encrypt the value.
     *
     * @param key             the secret key to use for decryption
     * @param encryptedString the base64 encoded encrypted value string
     * @return decrypted string
     */
    public static String decrypt(SecretKey key, String encryptedString) {
        try {
            // Both decrypt and encrypt build the Cipher from key.getAlgorithm() alone, with no
            // parameters passed to init. A value round-trips only with the same key and the same
            // provider defaults.
            final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The input must be NO_WRAP Base64, as produced by encrypt. Malformed Base64 makes
            // Base64.decode throw IllegalArgumentException, which is not caught here.
            final byte[] decrypted = cipher.doFinal(Base64.decode(encryptedString, Base64.NO_WRAP));
            return new String(decrypted, CHARSET_NAME);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as a wrong key or bad padding, are logged and rethrown
            // unchecked.
            Logger.e(LOG_TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            Logger.e(LOG_TAG, e.getMessage(), e);
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException("Requested charset is not available");
        }
    }

    /**
     * Encrypt the provided value using the given secret key.  It assumes the provided secret keys
     * matches the algorithm used to decrypt the value.
     *
     * @param key            the secret key to use for encryption
     * @param stringToEncrpt the value to encrypt
     * @return the encrypted value as a base 64 encoded string
     */
    public static String encrypt(SecretKey key, String stringToEncrpt) {
        try {
            final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The plaintext is encoded as UTF-8, matching the decoding in decrypt.
            final byte[] plainTextBytes = stringToEncrpt.getBytes(CHARSET_NAME);
            final byte[] encrypted = cipher.doFinal(plainTextBytes);
            // NO_WRAP leaves no line breaks, matching the flag decrypt decodes with.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.e(LOG_TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            Logger.e(LOG_TAG, e.getMessage(), e);
            throw new RuntimeException("Requested charset is not available");
        }
    }

    /**
     * Generates a secret key for use in encryption and decryption.
     *
     * @param keyLength the key length to use for the key
     * @param algorithm the algorithm type to use
     * @return the generated secret key
     */
    public static SecretKey generateKey(int keyLength, String algorithm) {
        if (keyLength <= 0) {
            throw new IllegalArgumentException("KeyLength must be a positive number");
        }

        if (StringUtils.isEmpty(algorithm)) {
            throw new IllegalArgumentException("No algorithm was specified.");
        }

        // Lengths below 128 are still accepted. KeyGenerator.init may throw
        // InvalidParameterException for a length the algorithm does not support, and that
        // exception is not caught.
        if(keyLength < 128){
            Logger.w(LOG_TAG, "Possible weak key due to insufficient key length.");
        }

        SecretKey key = null;
        //Uses Secure Random to mix in some entropy from the OS
        final SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            //Only happens if the caller supplied an unsupported algorithm.
            Logger.e(LOG_TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }
        if (keyGenerator != null) {
            keyGenerator.init(keyLength, secureRandom);
            key = keyGenerator.generateKey();
        }

        return key;
    }
}
