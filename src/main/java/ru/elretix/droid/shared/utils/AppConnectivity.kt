/*
 * Tracks whether the device has a usable network and publishes it as a Boolean StateFlow.
 * startObserving seeds the value from the current active network, then registers a callback whose
 * onAvailable and onLost events overwrite it. dispose unregisters that same callback, so it
 * belongs after startObserving. The flow starts at true, so collectors see online until
 * startObserving runs.
 */
package ru.elretix.droid.shared.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Collections

class AppConnectivity(val context: Context) {

    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private val connectivityMutableFlow = MutableStateFlow(true)
    val connectivityFlow: StateFlow<Boolean>
        get() = connectivityMutableFlow.asStateFlow()

    /**
     * Holds the networks reported by the callback. Only the pre-API 24 branch of onLost reads it,
     * to decide whether another network is still connected.
     */
    private val availableNetworks: MutableSet<Network> = Collections.synchronizedSet(HashSet())

    private val connectivityManagerCallback = object: ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            availableNetworks.add(network)
            updateAvailability(true)
        }

        override fun onLost(network: Network) {
            availableNetworks.remove(network)
            // From API 24 onLost means no default network is left. Before it, each matching
            // network is reported, so another one may still be connected.
            updateAvailability(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && availableNetworks.isNotEmpty())
        }
    }

    fun startObserving() {
        // Seeding first means a device that is already offline reports false even if no onLost
        // ever arrives.
        updateAvailability(isAvailable())

        connectivityManager.run {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                registerDefaultNetworkCallback(connectivityManagerCallback)
            } else {
                // Before API 24 there is no default-network callback, so every cellular or Wi-Fi
                // network is watched, matching the transports isAvailable accepts.
                val request = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build()
                registerNetworkCallback(request, connectivityManagerCallback)
            }
        }
    }

    fun dispose() {
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }

    private fun updateAvailability(value: Boolean) {
        connectivityMutableFlow.value = value
    }

    /**
     * Counts only Wi-Fi or cellular transports. No active network, missing capabilities, or an
     * Ethernet-only network all give false.
     */
    private fun isAvailable(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        capabilities?.let {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }

        return false
    }
}
