/*
 * Tracks whether the device has a Wi-Fi or cellular network and publishes this as a StateFlow of
 * Boolean. startObserving first writes a one-off check of the active network. It then registers a
 * callback whose onAvailable and onLost overwrite the value with true or false. dispose
 * unregisters that same callback, so it belongs after startObserving.
 */
package ru.elretix.droid.shared.utils.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Suppress("unused")
class AppConnectivity(
    val context: Context,
) {
    private val connectivityManager by lazy { context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    /**
     * Starts at true, so collectors see connectivity as present until startObserving runs its
     * first check.
     */
    private val connectivityMutableFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    fun getConnectivityFlow(): StateFlow<Boolean> = connectivityMutableFlow.asStateFlow()

    private val connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            updateAvailability(true)
        }

        override fun onLost(network: Network) {
            updateAvailability(false)
        }
    }

    fun startObserving() {
        // Seeds the flow from the active network, so it does not keep the initial true when no
        // network is up.
        updateAvailability(isAvailable())

        val connectivityManager = connectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback)
        } else {
            // Before API 24 there is no default-network callback, so any network offering cellular
            // or Wi-Fi transport triggers the callback.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build(),
                connectivityManagerCallback,
            )
        }
    }

    fun dispose() {
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }

    private fun updateAvailability(isAvailable: Boolean) {
        connectivityMutableFlow.value = isAvailable
    }

    private fun isAvailable(): Boolean {
        val connectivityManager = connectivityManager
        // A missing active network or missing capabilities gives false; an Ethernet-only network
        // also gives false.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
