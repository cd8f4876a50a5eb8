/*
 * Provides AES encryption in two schemes, with Base64 text carrying ciphertext in and out.
 * Instance methods use CBC with PKCS7 padding, keyed by saltString. The first constructor obtains
 * saltString by decrypting its argument with the static saltKey, and the second takes it as given.
 * The static encryptInfo and decryptInfo use the provider's default AES mode with saltKey as the
 * whole key, and turn any failure into an empty string. genarateMD5 gives a lowercase hex digest.
 */
package com.dratelix.rollo.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionManager {

    private static final String ALGO = "AES";
    private static final String saltKey = "REPLACE_WITH_KEY";
    private String cryptokey;
    private String saltString;

    public EncryptionManager(String cryptokey) {
        this.cryptokey = cryptokey;
        try {
            // If decryption throws, the exception is only printed and saltString stays null.
            saltString = decrypt(this.cryptokey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EncryptionManager(String key, boolean isSalt) {
        try {
            // The key becomes saltString directly, without decryption, and cryptokey is left
            // unset.
            saltString = key;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String encryptString) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        // The first 16 UTF-8 bytes of saltString serve as both the AES key and the IV, so
        // saltString must encode to at least 16 bytes or SecretKeySpec throws
        // IllegalArgumentException.
        byte[] tmpByte = saltString.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(tmpByte, 0, 16, ALGO);// 16 bytes = 128
        // bits
        byte[] encodedEncryptString = encryptString.getBytes("UTF-8");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(tmpByte, 0, 16));
        byte[] encrypted = cipher.doFinal(encodedEncryptString);
        // Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decrypt(String salt) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {

        // Key and IV come from the first 16 UTF-8 bytes of saltKey, mirroring encrypt but with the
        // static key.
        byte[] tmpByte = saltKey.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(tmpByte, 0, 16, ALGO);
        byte[] decryptedBytes = null;
        byte[] encodedSalt = Base64.decode(salt, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(tmpByte, 0, 16));
        try {
            // A wrong key or corrupted input shows up here as a padding or block-size error, which
            // is printed rather than rethrown.
            decryptedBytes = cipher.doFinal(encodedSalt);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The plaintext bytes are decoded with the platform default charset.
        return new String(decryptedBytes);
    }

    public static String encryptInfo(String str) {
        String result = "";
        try {
            // A null str throws inside this try and gets the same empty result as an empty string.
            if (str.equals("")) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        try {
            Key keyS = generateKey();
            Cipher c = Cipher.getInstance(ALGO);
            // With no transformation given, the provider's default AES mode and padding apply, and
            // no IV is passed.
            c.init(Cipher.ENCRYPT_MODE, keyS);
            byte[] encVal = c.doFinal(str.getBytes());
            result = Base64.encodeToString(encVal, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result can mean empty input, null input or failed encryption; callers cannot
        // tell these apart.
        return result;
    }

    public static String decryptInfo(String encStr) {
        String result = "";
        try {
            if (encStr.equals("")) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        try {
            Key keyS = generateKey();
            Cipher c = Cipher.getInstance(ALGO);
            c.init(Cipher.DECRYPT_MODE, keyS);
            byte[] decodeVal = Base64.decode(encStr, Base64.DEFAULT);
            // The ciphertext must come from encryptInfo with the same key and provider defaults,
            // or doFinal throws and the empty result is returned.
            byte[] decVal = c.doFinal(decodeVal);
            result = new String(decVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Key generateKey() {
        // Uses every byte of saltKey in the platform default charset, so AES accepts it only at
        // 16, 24 or 32 bytes.
        return new SecretKeySpec(saltKey.getBytes(), ALGO);
    }

    public static String genarateMD5(String valMD5) throws IllegalArgumentException {
        String convertedValue = "";
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // A null valMD5 throws NullPointerException here, which the catch below does not
            // handle.
            messageDigest.update(valMD5.getBytes());
            byte messageDigestMD5[] = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigestMD5) {
                // Masking with 0xFF maps a signed byte into 0..255, so byte -1 gives ff and byte
                // 10 gives a, padded to 0a; the 16 digest bytes always yield 32 characters.
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            convertedValue = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return convertedValue;
    }
}
