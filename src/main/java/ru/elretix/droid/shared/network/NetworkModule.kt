/*
 * Koin module that wires the HTTP stack. A Gson converter and an OkHttp client feed one Retrofit
 * instance, which produces MainApiClient with its base URL taken from Prefs.
 * SourcesApiClientProvider receives the same converter and a client so it can build clients for
 * other URLs.
 */
package ru.elretix.droid.shared.network

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.elretix.droid.shared.network.interceptor.ApiInterceptor
import ru.elretix.droid.shared.network.interceptor.ErrorInterceptor
import ru.elretix.droid.shared.network.interceptor.UserAgentInterceptor
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.system.AppDataProvider
import ru.elretix.droid.shared.utils.system.PlatformDataProvider

val networkModule = module {
    /**
     * Gson
     */
    single<GsonConverterFactory> {
        GsonConverterFactory.create(get<Gson>())
    }
    /**
     * Retrofit
     */
    single {
        // Because this is a single, the base URL is read only when the client is first resolved.
        // Later changes to prefs.baseUrl do not reach this MainApiClient.
        val prefs = get<Prefs>()

        Retrofit.Builder()
            .baseUrl(prefs.baseUrl)
            .addConverterFactory(get<GsonConverterFactory>())
            .client(get<OkHttpClient>())
            .build()
            .create(MainApiClient::class.java)
    }

    // As a factory, every OkHttpClient request builds a fresh client. The Retrofit single and
    // SourcesApiClientProvider each get their own instance.
    factory {
        val sourcePropertiesProvider = get<AppDataProvider>()
        val platformDataProvider = get<PlatformDataProvider>()
        // Interceptors run in the order they are added on requests and in reverse order on
        // responses.
        OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(sourcePropertiesProvider, platformDataProvider))
            .addInterceptor(ApiInterceptor(get<Prefs>()))
            .addInterceptor(ErrorInterceptor(get()))
            .build()
    }

    factory {
        AppDataProvider(androidContext())
    }

    factory {
        PlatformDataProvider()
    }

    single {
        SourcesApiClientProvider(get(), get())
    }
}
