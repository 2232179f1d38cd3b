/*
 * Sets the User-Agent header on each request from app and platform data, replacing any value the
 * caller supplied.
 */
package ru.elretix.droid.shared.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import ru.elretix.droid.shared.utils.system.AppDataProvider
import ru.elretix.droid.shared.utils.system.PlatformDataProvider

/**
 * Добавляет юзер агента.
 */
class UserAgentInterceptor(
    private val appDataProvider: AppDataProvider,
    private val platformDataProvider: PlatformDataProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request()
                .newBuilder()
                .header(HEADER_USER_AGENT, createUserAgent(appDataProvider, platformDataProvider))
                .build()
        )
    }

    companion object {

        const val HEADER_USER_AGENT = "User-Agent"

    }

}

/**
 * Builds "name/version name/version AudiobookStore"; for example, app Foo 2.1 on platform Android
 * 13 gives "Foo/2.1 Android/13 AudiobookStore".
 */
fun createUserAgent(appDataProvider: AppDataProvider, platformDataProvider: PlatformDataProvider): String {
    // Both providers are invoked on every call, so the values are read again for each request.
    val appData = appDataProvider()
    val platformData = platformDataProvider()

    return "${appData.name}/${appData.version} ${platformData.name}/${platformData.version} AudiobookStore"
}
