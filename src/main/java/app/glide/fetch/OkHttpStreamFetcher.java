/*
 * Fetches a Glide URL over HTTP. loadData copies the URL and its headers into an OkHttp request,
 * runs it synchronously, and returns the body wrapped with its declared content length. The call,
 * body and stream are kept in fields so that cancel can abort an in-flight call from another
 * thread and cleanup can close what loadData opened.
 */
package app.glide.fetch;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A DataFetcher that uses a {@link Call.Factory} to retrieve data over an
 * HTTP connection.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
	public final Call.Factory callFactory;
	public final GlideUrl glideUrl;

	public InputStream stream;
	public ResponseBody responseBody;
	/**
	 * Volatile because cancel may read it on a thread other than the one running loadData.
	 */
	public volatile Call call;

	public OkHttpStreamFetcher(Call.Factory okHttpClient, GlideUrl glideUrl) {
		this.callFactory = okHttpClient;
		this.glideUrl = glideUrl;
	}

	@Override
	public void cancel() {
		// The field is copied to a local so the null check and cancel act on the same reference.
		Call call = this.call;
		if (call != null) {
			call.cancel();
		}
	}

	@Override
	public void cleanup() {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// Ignored
		}
		if (responseBody != null) {
			responseBody.close();
		}
	}

	@Override
	public String getId() {
		return glideUrl.getCacheKey();
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception {
		Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
		for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
			String key = headerEntry.getKey();
			requestBuilder.addHeader(key, headerEntry.getValue());
		}

		Request request = requestBuilder.build();
		call = callFactory.newCall(request);
		Response response = call.execute();
		// Stored before the status check so cleanup can still close the body when a failed
		// response makes loadData throw.
		responseBody = response.body();

		if (!response.isSuccessful()) {
			throw new IOException("Request failed with code: " + response.code());
		}

		// OkHttp reports -1 here when the server gives no length.
		long contentLength = responseBody.contentLength();
		stream = ContentLengthInputStream.obtain(responseBody.byteStream(),
				contentLength);
		return stream;
	}
}
