/*
 * Stores OkHttp cookies per host in two optional layers: an in-memory map from host to cookies
 * keyed by cookieKey, and a DiskLruCache in directory with one entry per host. loadCookies answers
 * from memory when the host is there; otherwise it reads the host's disk entry and caches it in
 * memory when non-empty. saveCookies merges new cookies into the host's map and rewrites that
 * whole map to disk. Expired or non-matching cookies stay stored and are only dropped when
 * filterValidCookies builds the returned list. A disk entry is an int count followed by that many
 * cookie header lines.
 */
package app.net2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

/**
 * 持久化cookie
 */

public class PersistentCookieJar implements CookieStore {

    /**
     * Null means there is no disk layer.
     */
    public final File directory;
    public final long maxSize;

    public DiskLruCache diskCache;
    /**
     * Null when memory caching is off; each use checks for that.
     */
    public Map<String, ConcurrentHashMap<String, Cookie>> memoryCache;

    public PersistentCookieJar(File directory) {
        // Keeps both layers and caps the disk cache at Integer.MAX_VALUE bytes.
        this(directory, Integer.MAX_VALUE, true);
    }

    public PersistentCookieJar(File directory, long maxSize, boolean enableMemoryCache) {
        // At least one layer must exist; with memory off and no directory nothing could be stored.
        if (!enableMemoryCache && directory == null) {
            throw new IllegalArgumentException("Memory or disk caching must be enabled");
        }
        if (enableMemoryCache) {
            memoryCache = new ConcurrentHashMap<>();
        }
        this.directory = directory;
        this.maxSize = maxSize;
    }


    public final void abortEditor(DiskLruCache.Editor editor) {
        if (editor == null) {return;}
        // saveCookies calls this in its finally block even after a commit, so any exception from
        // abort is dropped and cannot replace the method's outcome.
        try { editor.abort(); } catch (Exception e) { }
    }



    public final DiskLruCache getDiskCache() {
        if (directory != null && diskCache == null) {
            // Created on first use, with app version 1 and one value per entry, which is the index
            // 0 read by readCookies and written by writeCookies.
            diskCache = DiskLruCache.create(FileSystem.SYSTEM, directory, 1, 1, maxSize);
        }
        return diskCache;
    }

    public final String cookieKey(Cookie cookie) {
        // For example "sid; example.com; /; true". Cookies sharing name, domain, path and secure
        // flag get one key, so a later one overwrites the earlier; the same name on another path
        // is kept apart.
        return cookie.name() + "; " + cookie.domain() + "; " + cookie.path() + "; " + cookie.secure();
    }


    /**
     * 内存中是否有该host的Cookie缓存
     *        无：读取磁盘缓存
     *            无：返回空
     *            有：反序列化，放入内存缓存后返回
     *        有：返回
     */
    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        String hostKey = url.host();
        if (memoryCache != null && memoryCache.get(hostKey) != null) {
            return filterValidCookies(url, memoryCache.get(hostKey));
        }
        ConcurrentHashMap<String, Cookie> cache = new ConcurrentHashMap<>();
        readDiskCookies(url, cache);
        // An empty result is not cached, so a host without cookies is read from disk again on
        // every call.
        if (memoryCache != null && !cache.isEmpty()) {
            memoryCache.put(hostKey, cache);
        }
        return filterValidCookies(url, cache);
    }

    /**
     * Adds the cookies stored on disk for the url's host to the map; with no disk cache or no
     * entry, the map stays as it is.
     */
    private void readDiskCookies(HttpUrl url, Map<String, Cookie> cookieMap) {
        DiskLruCache diskCache = getDiskCache();
        if (diskCache != null) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                // The disk key is the md5 hex of the host, matching the key saveCookies writes
                // under.
                snapshot = diskCache.get(hashKey(url.host()));
                if (snapshot == null) {
                    return;
                }
                List<Cookie> diskCookies = readCookies(url, snapshot.getSource(0));
                for (Cookie cookie : diskCookies) {
                    cookieMap.put(cookieKey(cookie), cookie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(snapshot);
            }
        }
    }

    /**
     * 过期cookie筛选
     */
    public final List<Cookie> filterValidCookies(HttpUrl url, Map<String, Cookie> cookieMap) {
        List<Cookie> validCookies = new ArrayList<>();
        for (Cookie cookie : cookieMap.values()) {
            // expiresAt is in epoch milliseconds like currentTimeMillis; an expired cookie is
            // skipped here but stays in the map it came from.
            if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                validCookies.add(cookie);
            }
        }
        // Callers get a read-only list, so they cannot change the cached data through it.
        return Collections.unmodifiableList(validCookies);
    }

    public static String hashKey(String input) {
        // OkHttp's DiskLruCache accepts only short keys of lowercase letters, digits, '_' and '-';
        // a host such as "a.example.com" has dots, while its md5 hex is always 32 accepted
        // characters.
        return ByteString.encodeUtf8(input).md5().hex();
    }



    public final List<Cookie> readCookies(HttpUrl url, Source source) throws IOException {
        List<Cookie> cookies = new ArrayList<>();

        try {
            BufferedSource bufferedSource = Okio.buffer(source);
            // The count is read first and then exactly that many lines; strict line reading throws
            // if a line lacks its newline, and the source is closed either way.
            for (int i = 0, size = bufferedSource.readInt(); i < size; i++) {
                String cookieLine = bufferedSource.readUtf8LineStrict();
                Cookie cookie = Cookie.parse(url, cookieLine);
                cookies.add(cookie);
            }
        } finally {
            source.close();
        }
        return cookies;
    }


    public final void writeCookies(DiskLruCache.Editor editor, Map<String, Cookie> cookieMap)
            throws IOException {
        BufferedSink bufferedSink = Okio.buffer(editor.newSink(0));
        // Mirrors readCookies: a 4-byte count, then each cookie's header form from toString, which
        // Cookie.parse reads back, ending in a newline.
        bufferedSink.writeInt(cookieMap.size());
        for (Cookie cookie : cookieMap.values()) {
            bufferedSink.writeUtf8(cookie.toString()).writeByte('\n');
        }
        // Closing flushes the buffered bytes before the caller commits the edit.
        bufferedSink.close();
    }




    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        String hostKey = url.host();
        // With memory caching on, the host's live map is edited in place, so later loads see the
        // new cookies without touching disk.
        ConcurrentHashMap<String, Cookie> hostCache = memoryCache != null ?
                memoryCache.get(hostKey) : new ConcurrentHashMap<>();
        // Null is only possible here when memoryCache exists, since otherwise a new map was just
        // created.
        if (hostCache == null) {
            // 内存缓存中没有该host的集合时，新建一个并放入 memoryCache
            hostCache = new ConcurrentHashMap<>();
            memoryCache.put(hostKey, hostCache);
        } else if (memoryCache == null) {
            // Without a memory copy, the host's stored cookies are read back so the write below
            // keeps them.
            readDiskCookies(url, hostCache);
        }

        // 读取 Cookie 保存到 ConcurrentHashMap 的集合中  避免重复
        for (Cookie cookie : cookies) {
            // A cookie with an existing key replaces the old one, so cookies sent again by the
            // server do not pile up.
            hostCache.put(cookieKey(cookie), cookie);
        }

        DiskLruCache diskCache = getDiskCache();
        if (diskCache != null) {
            DiskLruCache.Editor editor = null;
            try {
                editor = diskCache.edit(hashKey(hostKey));
                // edit gives null while another editor is open on the same key; the disk write is
                // then skipped and only memory holds the update.
                if (editor == null) {return;}
                // The whole host map is written, replacing the entry's previous contents.
                writeCookies(editor, hostCache);
                editor.commit();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                abortEditor(editor);
            }
        }
    }

}
