/*
 * Looks up a configuration value by key, trying SystemProperties first and then a file named after
 * the key under the .SystemConfig folder.
 */
package app.prefs2;

import java.io.File;

import com.blankj.utilcode.util.StringUtils;

/**
 * 系统配置读取
 */
public final class SystemConfig {

    /**
     * 读取系统配置，为空时从.SystemConfig下读取
     *
     * @param key 配置字段
     * @return 配置字符串
     */
    public static String read(final String key) {
        String value = "";
        try {
            value = SystemProperties.clear(key);
        } catch (Throwable ignore) {
        }
        // SystemProperties.clear removes the JVM property and returns an empty string, so this
        // branch runs and the file supplies the value.
        if (StringUtils.isEmpty(value)) {
            value = readSystemConfig(key);
        }
        return value;
    }

    private static String readSystemConfig(final String key) {
        return ConfigFileReader.read(".SystemConfig" + File.separator + key);
    }
}
