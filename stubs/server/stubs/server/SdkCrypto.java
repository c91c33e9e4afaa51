// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's request protocol as the SDK's own code defines it (api/RequestBuilder.kt,
 * app/url/GameConfig.kt, app/account/User.kt): MD5 as lower-case hex, AES/CBC/PKCS5 with ASCII
 * keys and IVs and hex cipher text.
 */
public final class SdkCrypto {

    private SdkCrypto() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String reverse(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    public static String aesEncrypt(String plain, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text is not hex cipher text of these key and IV. */
    public static String aesDecrypt(String hex, String key, String iv) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Request field "d": key md5(gameKey), IV md5(gameId)[8, 24). */
    public static String decryptRequest(String d, String gameId, String gameKey) {
        return aesDecrypt(d, md5(gameKey), md5(gameId).substring(8, 24));
    }

    public static String encryptRequest(String json, String gameId, String gameKey) {
        return aesEncrypt(json, md5(gameKey), md5(gameId).substring(8, 24));
    }

    /** Request field "s": md5 of the Base64 (no line breaks) of the values joined in map order. */
    public static String sign(Iterable<String> orderedValues) {
        StringBuilder plain = new StringBuilder();
        for (String v : orderedValues) plain.append(v);
        return md5(Base64.getEncoder().encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The value of the manifest meta-data "BaseUrl" (or configurator setting GameBaseUrlCrypt)
     * for a game: the base URL encrypted with key reverse(md5(gameId)) and IV
     * reverse(md5(gameKey))[12, 28).
     */
    public static String baseUrlCrypt(String baseUrl, String gameId, String gameKey) {
        return aesEncrypt(baseUrl, reverse(md5(gameId)), reverse(md5(gameKey)).substring(12, 28));
    }

    /**
     * The "token" of a user reply: the token the device sends back, encrypted for that device with
     * key reverse(md5(gameId + device id)) and IV reverse(md5(gameKey))[12, 28).
     */
    public static String userToken(String tokenPri, String gameId, String gameKey, String deviceId) {
        return aesEncrypt(tokenPri, reverse(md5(gameId + deviceId)), reverse(md5(gameKey)).substring(12, 28));
    }
}
