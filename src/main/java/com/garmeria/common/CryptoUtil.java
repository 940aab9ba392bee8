/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, deriving both the 256-bit key and the
 * IV from a password and salt with PBKDF2-HMAC-SHA1, and returns the result as single-line Base64,
 * or null on any failure.
 */
package com.garmeria.common;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String encrypt(String original, String key, String salt) {

        String encryptedBase64 = null;

        try {

            byte[] keyBytes = new byte[32];
            byte[] ivBytes = new byte[16];

            // 1000 iterations yield 48 bytes: the first 32 become the key and the last 16 the IV,
            // so the same password, salt and text always give the same output.
            PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), 1000, 48 * 8); //48*8 => 48 byte in Bits
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            Key secretKey = factory.generateSecret(keySpec);

            System.arraycopy(secretKey.getEncoded(), 0, keyBytes, 0, 32);
            System.arraycopy(secretKey.getEncoded(), 32, ivBytes, 0, 16);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(ivBytes));
            byte[] encrypted = cipher.doFinal(original.getBytes("UTF-8"));

            encryptedBase64 = Base64.encodeToString(encrypted, Base64.DEFAULT);
            // Base64.DEFAULT wraps its output across lines; removing the newlines gives one line.
            encryptedBase64 = encryptedBase64.replaceAll("\\n", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedBase64;
    }

}
