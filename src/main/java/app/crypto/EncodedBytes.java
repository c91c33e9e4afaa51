package app.crypto;

/**
 * Holds a byte array that can be rendered as an unpadded, unwrapped Base64 string.
 */
public class EncodedBytes {
    public final byte[] data;

    public EncodedBytes(final byte[] data) {
        this.data = data;
    }

    public final String encode() {
        return CryptoUtils.toBase64(this.data);
    }
}
