/*
 * Posts one session-duration analytics event to the main thread 30 seconds after `registered()` is
 * called; each call posts another one.
 */
package ru.elretix.droid.shared.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController

class RegisteredTimer(private val analysisEventsController: AnalysisEventsController) {
    fun registered() {
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { analysisEventsController.sessionDuration30() },
            TimeUnit.SECONDS.toMillis(30)
        )
    }
}
