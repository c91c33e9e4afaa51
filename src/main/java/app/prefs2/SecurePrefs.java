/*
 * Stores and reads single string values in SharedPreferences, encrypted with the key from
 * AesUtils, using PrefsStore for the file access. Both methods lock on the SecurePrefs class, so a
 * read and a write through this class never interleave.
 */
package app.prefs2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import crypto.AesUtils;
import com.blankj.utilcode.util.StringUtils;

public class SecurePrefs {
    /**
     * 读取加密SharedPreferences存储数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @param key     键值对键名
     * @return SharedPreferences加密数据内容
     */
    public static String getValue(Context context, String name, String key) {
        synchronized (SecurePrefs.class) {
            // Returns null for a null context or an empty name or key, before touching storage.
            if (null == context || StringUtils.isEmpty(name) || StringUtils.isEmpty(key)) {
                return null;
            }
            String ret = null;
            try {
                String secretValue = PrefsStore.getString(context, name, key, "");
                // An absent or empty stored value skips decryption and returns null; any
                // decryption error is swallowed and also yields null.
                if (!StringUtils.isEmpty(secretValue)) {
                    ret = AesUtils.decrypt(AesUtils.getKey(), secretValue);
                }
            } catch (Throwable ignore) {
            }
            return ret;
        }
    }

    /**
     * 加密SharedPreferences存储加密值
     * 加密后以commit提交
     *
     * @param context 上下文
     * @param name    SharedPreferences数据名称
     * @param key     SharedPreferences数据键值对键
     * @param value   SharedPreferences数据键值对值
     */
    public static void putValue(Context context, String name, String key, String value) {
        synchronized (SecurePrefs.class) {
            if (StringUtils.isEmpty(name) || StringUtils.isEmpty(key) || null == context) {
                return;
            }
            String encryptValue = "";
            try {
                // If encryption or the write throws, the error is dropped and nothing is stored,
                // so the caller gets no signal of failure.
                encryptValue = AesUtils.encrypt(AesUtils.getKey(), value);
                Map<String, String> map = new HashMap<>();
                map.put(key, encryptValue);
                PrefsStore.putStrings(context, name, map);
            } catch (Throwable ignore) {
            }

        }
    }
}
