package app.prefs2;

/**
 * 系统属性工具
 */
public final class SystemProperties {


    /**
     * 清除系统属性
     *
     * @return 空字符串
     */
    public static String clear(String key) {
        // Removes the JVM system property named key as a side effect. Failures are ignored.
        String ret = "";
        try {
            ret = clearInternal(key);
        } catch (Throwable ignore) {
        }
        return ret;
    }


    private static String clearInternal(String key) {
        System.clearProperty(key);
        return "";
    }


}
