/*
 * Writes one encrypted string value into a named SharedPreferences file the same way
 * SecurePrefs.putValue does, but it locks on the SecurePrefsWriter class instead of SecurePrefs.
 */
package app.prefs2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import crypto.AesUtils;
import com.blankj.utilcode.util.StringUtils;

/**
 * 加密修改工具类
 */
public final class SecurePrefsWriter {

    /**
     * 加密SharedPreferences存储加密值
     * 加密后以commit提交
     *
     * @param context 上下文
     * @param name    SharedPreferences数据名称
     * @param key     SharedPreferences数据键值对键
     * @param value   SharedPreferences数据键值对值
     */
    public static synchronized void putEncrypted(Context context, String name, String key, String value) {
        // An empty name or key, or a null context, returns without writing; encryption or storage
        // errors are ignored, leaving the stored value unchanged.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(key) || null == context) {
            return;
        }
        String encryptValue;
        try {
            encryptValue = AesUtils.encrypt(AesUtils.getKey(), value);
            Map<String, String> map = new HashMap<>();
            map.put(key, encryptValue);
            PrefsStore.putStrings(context, name, map);
        } catch (Throwable ignore) {
        }

    }
}
