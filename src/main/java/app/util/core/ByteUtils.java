/*
 * Converts an int to four big-endian bytes. For example, 258 becomes {0, 0, 1, 2}.
 */
package app.util.core;

public class ByteUtils {
    public static byte[] toBytes(int i) {
        byte[] result = new byte[4];

        result[3] = (byte) (i % 256);
        i >>= 8;
        result[2] = (byte) (i % 256);
        i >>= 8;
        result[1] = (byte) (i % 256);
        i >>= 8;
        result[0] = (byte) (i % 256);

        return result;
    }
}
