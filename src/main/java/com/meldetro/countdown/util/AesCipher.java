/*
 * Turns strings into Base64 text of AES ciphertext and back, using a key from the app constants
 * and an IV of all zero bytes that is rebuilt on each call. Each public method checks its input
 * and then hands the cipher work to a private byte-level helper. Any failure is caught: the stack
 * trace is printed and the method returns null.
 */
package com.meldetro.countdown.util;

import android.text.TextUtils;
import android.util.Base64;

import com.meldetro.countdown.constants.AppConstants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Reverses encrypt by Base64-decoding, decrypting and building a String with the platform
     * default charset. Null or empty input is returned unchanged. Bad Base64, a wrong key or bad
     * padding makes it return null.
     */
    public static String decrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            byte[] byteArray = Base64.decode(data, Base64.DEFAULT);
            return new String(decryptBytes(byteArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must use the same transformation, key and IV as encryptBytes, or the bytes written by
     * encrypt cannot be read back.
     */
    private static byte[] decryptBytes(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(AppConstants.aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(data);
    }

    public static String encrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            byte[] byteArray = encryptBytes(data.getBytes());
            // Base64.DEFAULT wraps the output into lines and adds a trailing newline; decrypt
            // decodes with the same flag, which accepts this.
            return new String(Base64.encode(byteArray, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * PKCS5 padding always adds 1 to 16 bytes. A 5-byte input becomes 16 bytes of ciphertext, and
     * a 16-byte input becomes 32.
     */
    private static byte[] encryptBytes(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(AppConstants.aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(data);
    }
}
