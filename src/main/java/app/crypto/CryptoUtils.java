package app.crypto;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

/** Various crypto-related static utilities. */
public class CryptoUtils {
    public static volatile SecureRandom secureRandom;

    public static byte[] randomBytes4() {
        byte[] bytes = new byte[4];
        getSecureRandom().nextBytes(bytes);
        return bytes;
    }
    public static byte[] randomBytes2() {
        byte[] bytes = new byte[2];
        getSecureRandom().nextBytes(bytes);
        return bytes;
    }


    public static SecureRandom getSecureRandom() {
        if (CryptoUtils.secureRandom != null) {
            return CryptoUtils.secureRandom;
        }
        synchronized (CryptoUtils.class) {
            if (CryptoUtils.secureRandom == null) {
                CryptoUtils.secureRandom = new SecureRandom();
            }
        }
        return CryptoUtils.secureRandom;
    }

    /** Concatenate the given byte arrays into a larger one. */
    public static byte[] concat(byte[]... arrays) {
        // Compute the sum of array lengths.
        int sz = 0;
        for (byte[] a : arrays) {
            sz += a.length;
        }

        byte[] result = null;
        int pos = 0;

        for (byte[] a : arrays) {
            if (result == null) {
                // first pass; just make a perfect-sized array hold the first one
                result = Arrays.copyOf(a, sz);
                pos = a.length;
            } else {
                // later passes; copy into result
                System.arraycopy(a, 0, result, pos, a.length);
                pos += a.length;
            }
        }

        return result;
    }

    /**
     * Generates a base64 string from a byte array, without padding or newlines.
     * @param data The input data.
     * @return The string.
     */
    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT|Base64.NO_PADDING|Base64.NO_WRAP);
    }

    /**
     * Makes a byte array of size one from a byte.
     *
     * @param b the byte to wrap
     * @see #charsToBytes
     */
    public static byte[] wrapByte(byte b) {
        byte[] ret = new byte[1];
        ret[0] = b;
        return ret;
    }

    /** Takes the low byte of each of two chars. */
    public static byte[] charsToBytes(char char0, char char1) {
        byte[] result = new byte[2];
        result[0] = (byte) (((int) char0) & 0xff);
        result[1] = (byte) (((int) char1) & 0xff);
        return result;
    }

    public static byte[] emptyBytes(long input) {
        return new byte[]{};
    }

    public static byte[] shortToBytes(short input) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) input;
        bytes[1] = (byte) (input >> 8);
        return bytes;
    }

    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
}
