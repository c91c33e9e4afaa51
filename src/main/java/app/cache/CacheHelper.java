/*
 * Gives shared access to a disk cache named ACache, storing and reading strings and drawables by
 * key and reporting or clearing its size.
 */
package app.cache;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.CacheDiskUtils;

public class CacheHelper {
    /**
     * The JVM initializes the holder class, and so INSTANCE, on first use and only once, even
     * under concurrent calls.
     */
    public static class InstanceHolder {
        public static final CacheHelper INSTANCE = new CacheHelper();

        public static CacheHelper getInstance() {
            return INSTANCE;
        }
    }

    public final CacheDiskUtils cacheDiskUtils;

    public static CacheHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public CacheHelper() {
        this.cacheDiskUtils = CacheDiskUtils.getInstance("ACache");
    }

    public String getString(String key) {
        // A missing key yields an empty string rather than null.
        return cacheDiskUtils.getString(key, "");
    }

    public Drawable getDrawable(String key) {
        return cacheDiskUtils.getDrawable(key);
    }

    public void putString(String key, String value) {
        cacheDiskUtils.put(key, value);
    }

    public void putDrawable(String key, Drawable value) {
        cacheDiskUtils.put(key, value);
    }

    public long getCacheSize() {
        return cacheDiskUtils.getCacheSize();
    }

    public void clear() {
        cacheDiskUtils.clear();
    }

}
