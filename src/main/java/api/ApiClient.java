/*
 * Builds the app's HTTP stack in nested holder classes, each set up on first access by JVM class
 * initialization. Calling getApi or getRawApi sets up ApiServices, which pulls in RetrofitHolder,
 * which in turn pulls in HttpClientHolder. There are two OkHttp clients that share the cookie jar,
 * the SSL settings and 30-second timeouts, but only client gets the configured interceptors. Each
 * client backs its own Retrofit instance with the same base URL and a scalars converter, so
 * response bodies arrive as Strings.
 */
package api;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.net2.SslUtils;
import app.url.GameConfig;

public class ApiClient {
	public static final class HttpClientHolder {
		/**
		 * This builder is shared and changed in place. The interceptors are added to it when the
		 * client field is initialized.
		 */
		public static final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		public static final OkHttpClient.Builder rawBuilder = new OkHttpClient.Builder();
		/**
		 * Read from GameConfig once, when the class is initialized. It must be non-null because
		 * isEmpty is called on it.
		 */
		public static final List<Interceptor> interceptors = GameConfig.getInstance().getApiInterceptors();

		public static final CookieJar cookieJar = GameConfig.getInstance().getCookieJar();
		public static final SslUtils.SslConfig sslParams = SslUtils.createDefaultConfig();

		public static OkHttpClient.Builder withInterceptors() {
			if (!interceptors.isEmpty()) {
				for (Interceptor interceptor : interceptors) {
					// 如果需要添加拦截器
					builder.addInterceptor(interceptor);
				}
			}
			return builder;
		}

		/**
		 * Static fields initialize in declaration order. The interceptors, cookieJar and sslParams
		 * fields sit above this one so that they are already set when it is built, and moving any
		 * of them below would pass null here.
		 */
		public static final OkHttpClient client = withInterceptors()
				.cookieJar(cookieJar)
				.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager)
				.connectTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.build();
		/**
		 * Has the same settings as client but no interceptors.
		 */
		public static final OkHttpClient rawClient = rawBuilder
				.cookieJar(cookieJar)
				.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager)
				.connectTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.build();

		public static OkHttpClient getClient() {
			return client;
		}

		public static OkHttpClient getRawClient() {
			return rawClient;
		}
	}

	public static final class RetrofitHolder {
		public static final String baseUrl = GameConfig.getInstance().getGameBaseUrl();
		/**
		 * The base URL is read once. Retrofit rejects a URL it cannot parse, so a bad value makes
		 * this class fail to initialize.
		 */
		public static final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(ScalarsConverterFactory.create())
				.client(HttpClientHolder.getClient())
				.build();

		public static final Retrofit rawRetrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(ScalarsConverterFactory.create())
				.client(HttpClientHolder.getRawClient())
				.build();

		public static Retrofit getRetrofit() {
			return retrofit;
		}

		public static Retrofit getRawRetrofit() {
			return rawRetrofit;
		}
	}

	public static final class ApiServices {
		/**
		 * The first access to either service here starts the whole initialization chain.
		 */
		public static final ApiService api
				= RetrofitHolder.getRetrofit().create(ApiService.class);
		public static final ApiService rawApi
				= RetrofitHolder.getRawRetrofit().create(ApiService.class);

		public static ApiService getApi() {
			return api;
		}

		public static ApiService getRawApi() {
			return rawApi;
		}
	}

	public static ApiService getRawApi() {
		return ApiServices.getRawApi();
	}

	public static ApiService getApi() {
		return ApiServices.getApi();
	}
}
