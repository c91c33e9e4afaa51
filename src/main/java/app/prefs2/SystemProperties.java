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
    public static String clear(String pro) {
        // Removes the JVM system property named pro as a side effect. Failures are ignored.
        String ret = "";
        try {
            ret = clearInternal(pro);
        } catch (Throwable ignore) {
        }
        return ret;
    }


    private static String clearInternal(String pro) {
        System.clearProperty(pro);
        return "";
    }


}
