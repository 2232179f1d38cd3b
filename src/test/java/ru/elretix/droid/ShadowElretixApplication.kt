/*
 * A Robolectric shadow that replaces ElretixApplication.onCreate. It first initializes the
 * Facebook SDK, then calls the real onCreate through a reflector, then creates the app's
 * PlayerService. It registers that service's binder so that bindService calls for that component
 * receive it.
 */
package ru.elretix.droid

import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.facebook.FacebookSdk
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import ru.elretix.droid.dashboard.player.service.utils.PlayerService

/**
 * The host's part of the app start. On a device the content providers merged in from the
 * libraries' manifests run before [ElretixApplication.onCreate]; Robolectric creates none, so this
 * does what facebook-core's `FacebookInitProvider` does there, then runs the app's own onCreate.
 * Robolectric also binds no service by itself: the app's media browser is handed the binder of
 * the app's own [PlayerService], as the system would.
 */
@Implements(ElretixApplication::class)
class ShadowElretixApplication : ShadowApplication() {

    /**
     * Injected by Robolectric with the application this shadow stands for.
     */
    @RealObject
    private lateinit var app: ElretixApplication

    @Implementation
    fun onCreate() {
        // Must come before the app's own onCreate, which may use the SDK.
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(app)
        // @Direct calls the real ElretixApplication.onCreate rather than this shadowed one;
        // calling app.onCreate() here would re-enter this method.
        reflector(ApplicationReflector::class.java, app).onCreate()
        // Created after the app's onCreate, so the service can use what the app set up.
        val playerService = Robolectric.buildService(PlayerService::class.java).create().get()
        // The binder is the one the service returns for the media browser interface, so the app's
        // MediaBrowserCompat connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayerService::class.java),
            playerService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
    }

    /**
     * A reflector interface typed to the application class, used only for the direct call above.
     */
    @ForType(ElretixApplication::class)
    private interface ApplicationReflector {
        @Direct
        fun onCreate()
    }
}
