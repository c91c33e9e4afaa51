/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as lowercase hex text. encrypt turns UTF-8 text into cipher bytes and then into hex through
 * bytesToHex, and decrypt reverses this by running hexToBytes before the cipher. Both return null
 * on null or empty content and on any exception, so callers must check for null.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Each byte becomes two lowercase hex digits, so the output is twice the input length; for
     * example, 0x0A gives "0a" and 0xFF gives "ff".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF maps signed bytes to 0..255, and values below 16 get a leading
            // zero to keep two digits.
            if ((data[i] & 0xFF) < 16) {
                str = str + "0" + Integer.toHexString(data[i] & 0xFF);
            } else {
                str = str + Integer.toHexString(data[i] & 0xFF);
            }
        }
        return str;
    }


    public static String encrypt(String content, String key, String iv) {
        if (content == null || content.length() == 0) return null;
        try {
            // Key and IV bytes use the platform default charset; AES requires a 16, 24 or 32 byte
            // key and a 16 byte IV, and other lengths make init throw, which yields null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(encrypted);
        } catch (Exception ex) {
            ex.getMessage();
            return null;
        }
    }


    public static String decrypt(String content, String key, String iv) {
        if (content == null || content.length() == 0) return null;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] bytes = hexToBytes(content);
            byte[] decrypted = cipher.doFinal(bytes);
            // The decrypted bytes are decoded with the platform default charset.
            return new String(decrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] hexToBytes(String data) {
        if (data == null) {
            return null;
        }

        int len = data.length();
        if (len < 2) {
            return null;
        }

        // Reads the text two characters at a time, so an odd trailing character is dropped; for
        // example, "abc" yields one byte 0xab, and a non-hex pair throws NumberFormatException.
        int num = len / 2;
        byte[] bytes = new byte[num];
        for (int i = 0; i < num; i++) {
            String subStr = data.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
}
