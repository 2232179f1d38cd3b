/*
 * Makes ExoPlayer keep retrying failed loads without a practical limit on attempts.
 */
package ru.elretix.droid.dashboard.player.service.utils

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import java.util.concurrent.TimeUnit

class LoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getMinimumLoadableRetryCount(dataType: Int): Int = Int.MAX_VALUE

    /**
     * Every error gets the same two-second delay, whatever the error info says.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo): Long = TimeUnit.SECONDS.toMillis(2)
}
