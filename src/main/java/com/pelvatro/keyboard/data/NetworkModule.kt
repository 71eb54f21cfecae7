/*
 * Hilt module in the singleton component that supplies the app's HTTP and Firebase objects. The
 * OkHttp client has a 30-second read timeout and an interceptor that stamps API key, client id and
 * user id headers onto every request. The Retrofit instance is built on that client with a Gson
 * converter, and each API interface is then created from it. None of the provider methods carries
 * a scope annotation, so Dagger calls them again for each injection.
 */
package com.pelvatro.keyboard.data

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.pelvatro.keyboard.data.SharedPrefs.FileName
import com.pelvatro.keyboard.data.api.BundlesApi
import com.pelvatro.keyboard.data.api.DatingBundlesApi
import com.pelvatro.keyboard.data.api.PromptsApi
import com.pelvatro.keyboard.data.api.StaticTextsApi
import com.pelvatro.keyboard.data.api.SuggestionsApi
import com.pelvatro.keyboard.data.api.TagsApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
class NetworkModule {
    @Provides
    fun provideOkHttpClient(): OkHttpClient {
        val clientBuilder = OkHttpClient().newBuilder()
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        // The lambda returned by authenticationInterceptor is adapted into an OkHttp Interceptor,
        // so it runs on every call made through this client.
        clientBuilder.addInterceptor(authenticationInterceptor)
        return clientBuilder.build()
    }

    private val httpLoggingInterceptor: HttpLoggingInterceptor
        get() {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            return loggingInterceptor
        }

    /**
     * The Gson converter maps JSON response bodies to the return types declared on the API
     * interfaces.
     */
    @Provides
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // Retrofit requires the base URL to end with "/"; relative endpoint paths resolve under
        // v1/. The system property pelvatro.api points the app at another backend.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("pelvatro.api") ?: "https://api.service.example/v1/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * The getter returns a new lambda on each read. Each run takes the outgoing request, rebuilds
     * it with the extra headers and passes it down the chain.
     */
    private val authenticationInterceptor: (Interceptor.Chain) -> Response
        get() = { chain: Interceptor.Chain ->
            val originRequest = chain.request()
            val requestWithHeaders = getFinalRequest(originRequest)
            chain.proceed(requestWithHeaders)
        }

    /**
     * header() replaces any existing value with the same name instead of adding a second one. The
     * user id is read from Firebase analytics on every request. Method and body are copied from
     * the original request unchanged.
     */
    private fun getFinalRequest(originRequest: Request): Request {
        return originRequest.newBuilder()
            .header(API_KEY_HEADER, "YOUR_API_KEY")
            .header(CLIENT_ID_HEADER, CLIENT_ID)
            .header(USER_ID_HEADER, Firebase.analytics.firebaseInstanceId)
            .method(originRequest.method, originRequest.body)
            .build()
    }

    /**
     * retrofit.create returns a generated implementation of the interface, so this method and the
     * ones below share the same client, base URL and headers.
     */
    @Provides
    fun provideSuggestionsApi(retrofit: Retrofit): SuggestionsApi {
        return retrofit.create(SuggestionsApi::class.java)
    }

    @Provides
    fun provideTagsApi(retrofit: Retrofit): TagsApi {
        return retrofit.create(TagsApi::class.java)
    }

    @Provides
    fun provideBundlesApi(retrofit: Retrofit): BundlesApi {
        return retrofit.create(BundlesApi::class.java)
    }

    @Provides
    fun providePromptsApi(retrofit: Retrofit): PromptsApi {
        return retrofit.create(PromptsApi::class.java)
    }

    @Provides
    fun provideStaticTextsApi(retrofit: Retrofit): StaticTextsApi {
        return retrofit.create(StaticTextsApi::class.java)
    }

    @Provides
    fun provideDatingBundlesApi(retrofit: Retrofit): DatingBundlesApi {
        return retrofit.create(DatingBundlesApi::class.java)
    }

    /**
     * The qualifier separates this SharedPreferences binding from any other, and MODE_PRIVATE
     * keeps the file readable only by this app.
     */
    @SharedPrefs(fileName = FileName.USER_PREFERENCES)
    @Provides
    fun provideSessionSharedPrefs(@ApplicationContext context: Context): SharedPreferences {
        return context.getSharedPreferences(FileName.USER_PREFERENCES, Context.MODE_PRIVATE)
    }

    @Provides
    fun provideFirebaseAnalytics(): FirebaseAnalytics {
        return Firebase.analytics
    }

    @Provides
    fun provideFirebaseRemoteConfig(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }

    companion object {
        /**
         * These header names and the client id are sent on every request built by getFinalRequest.
         */
        private const val API_KEY_HEADER = "X-API-Key"
        private const val CLIENT_ID_HEADER = "X-CLIENT-ID"
        private const val CLIENT_ID = "android"
        private const val USER_ID_HEADER = "X-USER-ID"
    }
}
