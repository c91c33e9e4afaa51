package crypto;

import com.example.qi.wan.game.xy_365_base.uitl.AesUtil;
import com.example.qi.wan.game.xy_365_base.uitl.Md5Util;

import app.AppContextHolder;

/**
 * AES for the encrypted preferences (app.prefs2): key first, then the text.
 */
public final class AesUtils {

    private AesUtils() {
    }

    /** A 32-character key bound to the host application's package. */
    public static String getKey() {
        return Md5Util.md5(AppContextHolder.getContext().getPackageName());
    }

    /** AES/CBC of the text as hex; the IV is the key's first 16 characters. */
    public static String encrypt(String key, String plain) {
        return AesUtil.encrypt(plain, key, key.substring(0, 16));
    }

    public static String decrypt(String key, String cipher) {
        return AesUtil.decrypt(cipher, key, key.substring(0, 16));
    }
}
