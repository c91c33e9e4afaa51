package data.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    /**
     * Where the TikTok open API is reached; null means its own host. A game or test setup may point
     * it at another host (scheme, host and port).
     */
    @JvmStatic
    var apiHost: String? = null

    /**
     * Every call builds its own OkHttp client and Retrofit instance, each with 60-second timeouts.
     */
    fun <T> create(apiClass: Class<T>): T {
        // Only request and response lines; headers and bodies carry tokens and client secrets
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Absolute paths such as /v2/oauth/token/ resolve against this host.
        val retrofit = Retrofit.Builder()
            .baseUrl(apiHost ?: "https://open.tiktokapis.com")
            // Replies read as a String (token revocation) take the scalars converter; the rest Gson.
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build()
            )
            .build()

        // Retrofit builds the implementation from the interface annotations.
        return retrofit.create(apiClass)
    }
}
