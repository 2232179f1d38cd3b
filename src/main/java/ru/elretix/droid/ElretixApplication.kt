/*
 * Starts the app's dependency injection and its analytics and crash-reporting SDKs once per
 * process, when the application is created. onCreate starts Koin first, then Firebase Crashlytics,
 * Adjust, Facebook and Yandex AppMetrica, in that order. Adjust gets activity resume and pause
 * events from a lifecycle callback that is registered here, so no activity has to report them
 * itself. The SDK credentials come from constants in the private companion object.
 */
package ru.elretix.droid

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import ru.elretix.droid.di.appModule

class ElretixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin starts first so the dependency graph exists before any activity of the app is
        // created.
        initKoin()
        initCrashlytics()
        initAdjust()
        initFacebook()
        initYandexMetrica()
    }

    private fun initYandexMetrica() {
        val config = YandexMetricaConfig.newConfigBuilder(APP_METRICA_API_KEY_PROD).build()
        YandexMetrica.activate(this, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun initFacebook() {
        FacebookSdk.setAutoInitEnabled(true)
        // The SDK is fully initialized before AppEventsLogger.activateApp, which logs through it.
        FacebookSdk.fullyInitialize()
        AppEventsLogger.activateApp(this)
        FacebookSdk.setIsDebugEnabled(false)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    /**
     * Passes only activity resume and pause on to Adjust and ignores every other lifecycle event.
     */
    class AdjustLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun initAdjust() {
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this, ADJUST_TOKEN, environment, true)
        config.setLogLevel(LogLevel.VERBOSE)
        // Returning true lets Adjust open the deferred deep link itself.
        config.setOnDeeplinkResponseListener { _ -> true }
        Adjust.onCreate(config)
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private fun initKoin() {
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@ElretixApplication.applicationContext)
            // The modules get the application context, not an activity, so they can keep it for
            // the life of the process.
            modules(appModule(this@ElretixApplication.applicationContext))
        }
    }

    private fun initCrashlytics() {
        // The default FirebaseApp must exist before the Crashlytics instance can be fetched.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private companion object {
        @Deprecated("obfuscate")
        const val ADJUST_TOKEN = "YOUR_ADJUST_APP_TOKEN"

        @Deprecated("obfuscate")
        const val APP_METRICA_API_KEY_PROD = "YOUR_APPMETRICA_API_KEY"
    }
}
