/*
 * Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib), the analytics service that
 * ElretixApplication starts and AnalysisEventsController reports to. The served SDK refuses the
 * app's API key, which the code keeps hidden, so here the service is plain: it keeps what is
 * reported in memory and sends nothing. Only the members the app calls.
 */
package com.yandex.metrica

import android.app.Application
import android.content.Context

object YandexMetrica {

    /** The config given to [activate]; null until then. */
    var activeConfig: YandexMetricaConfig? = null
        private set

    /** Events reported since start, as name to value. */
    val reportedEvents = mutableListOf<Pair<String, String?>>()

    /** Revenues reported since start. */
    val reportedRevenues = mutableListOf<Revenue>()

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        activeConfig = config
    }

    /**
     * Empty here, unlike AppMetrica, where this call turns on automatic session tracking through
     * the application's activity lifecycle.
     */
    @JvmStatic
    fun enableActivityAutoTracking(application: Application) = Unit

    @JvmStatic
    fun reportEvent(eventName: String, value: String?) {
        reportedEvents += eventName to value
    }

    @JvmStatic
    fun reportRevenue(revenue: Revenue) {
        reportedRevenues += revenue
    }
}
