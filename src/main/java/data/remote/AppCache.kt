/*
 * Lazily created singleton over a disk cache named from the app package name plus a fixed suffix,
 * storing strings with a save time and reading them back.
 */
package data.remote

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class AppCache private constructor() {
    private val mCacheDiskUtils = CacheDiskUtils.getInstance(AppUtils.getAppPackageName()+"_TiktokACache")

    /**
     * 设置缓存
     *
     * @param key       key
     * @param value     value
     */
    fun put(key: String?, value: String, saveTime: Int) {
        // A null key is stored under an empty-string key, so every null-key put shares one entry.
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    /**
     * 获取缓存
     *
     * @param key key
     */
    fun getString(key: String): String {
        // Returns an empty string when nothing is stored for the key.
        return mCacheDiskUtils.getString(key,"")
    }

    companion object {

        private var instance: AppCache? = null

        /**
         * Builds the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): AppCache {
            var cache = instance
            if (cache == null) {
                cache = AppCache()
                instance = cache
            }
            return cache
        }

    }

}
