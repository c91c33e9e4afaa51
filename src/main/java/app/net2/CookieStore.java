package app.net2;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 自定义CookieJar
 */
public interface CookieStore extends CookieJar {
    /**
     * Routes OkHttp's CookieJar callbacks to loadCookies and saveCookies, so implementers write
     * only those two methods.
     */
    @Override
    default List<Cookie> loadForRequest(HttpUrl url) {
        return loadCookies(url);
    }

    @Override
    default void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        saveCookies(url, cookies);
    }

    /**
     * 加载cookie
     *
     * @param url 用于筛选 Cookie 的 URL
     */
    List<Cookie> loadCookies(HttpUrl url);

    /**
     * 保存cookie
     *
     * @param url     URL
     * @param cookies Cookies
     */
    void saveCookies(HttpUrl url, List<Cookie> cookies);

}
