package app.glide.fetch;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import okhttp3.Call;

/**
 * A {@link ModelLoader} that loads {@link GlideUrl}s as {@link InputStream}s
 * using a {@link Call.Factory}.
 */
public class OkHttpModelLoader implements StreamModelLoader<GlideUrl> {

	/**
	 * The factory for {@link OkHttpModelLoader}s.
	 */
	public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

		public final Call.Factory callFactory;

		/**
		 * Constructor for a new Factory that runs requests using the given call factory.
		 */
		public OkHttpLoaderFactory(Call.Factory callFactory) {
			this.callFactory = callFactory;
		}

		@Override
		public ModelLoader<GlideUrl, InputStream> build(Context context,
				GenericLoaderFactory factories) {
			return new OkHttpModelLoader(callFactory);
		}

		@Override
		public void teardown() {
			// Do nothing, this instance doesn't own the client.
		}
	}

	public final Call.Factory callFactory;

	public OkHttpModelLoader(Call.Factory client) {
		this.callFactory = client;
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
		return new OkHttpStreamFetcher(this.callFactory, model);
	}

}
