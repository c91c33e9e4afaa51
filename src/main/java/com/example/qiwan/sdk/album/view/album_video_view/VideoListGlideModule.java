/*
 * Replaces Glide's network loading with an OkHttp client whose network interceptor wraps every
 * response body so that reading it counts bytes. Progress goes to the listener stored under the
 * request URL in a static map, and each report is posted to the main thread. Callers register a
 * listener under the exact URL string before loading and remove it afterwards; the map is shared
 * by all loads in the process.
 */
package com.example.qiwan.sdk.album.view.album_video_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Glide module that loads network images through OkHttp and reports the download progress of each
 * URL to the listener registered under that URL (see ProgressTarget).
 */
public class VideoListGlideModule implements GlideModule {

    public interface ProgressListener {
        void onProgress(long bytesRead, long expectedLength);
    }

    /**
     * A concurrent map because listeners are added and removed on the caller's thread while bodies
     * are read on loader threads; a second addListener for the same URL replaces the first.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENERS.remove(url);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // The key is the request URL as OkHttp formats it, so it must equal the string
                    // passed to addListener.
                    String url = chain.request().url().toString();
                    return response.newBuilder()
                            .body(new ProgressBody(url, response.body()))
                            .build();
                })
                .build();
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpGlideLoader.OkHttpGlideLoaderFactory(client));
    }

    /** A response body that counts the bytes read and tells the URL's listener on the main thread. */
    private static final class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached so repeated source() calls share one byte counter.
            if (source == null) {
                source = Okio.buffer(count(body.source()));
            }
            return source;
        }

        private Source count(Source source) {
            return new ForwardingSource(source) {
                long total = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    long length = contentLength();
                    // End of stream returns -1, which is not added, yet that last call still
                    // reports the full total once more.
                    if (read != -1) {
                        total += read;
                    }
                    final long bytesRead = total;
                    // An unknown length of -1 is reported as Long.MAX_VALUE; a 1000-byte body read
                    // as 400 then 600 reports (400, 1000), (1000, 1000), then (1000, 1000) again
                    // at end of stream.
                    final long expected = length < 0 ? Long.MAX_VALUE : length;
                    // Looked up on every read, so removing the listener stops further reports,
                    // though reports already posted still run.
                    final ProgressListener listener = LISTENERS.get(url);
                    if (listener != null) {
                        MAIN.post(() -> listener.onProgress(bytesRead, expected));
                    }
                    return read;
                }
            };
        }
    }
}
