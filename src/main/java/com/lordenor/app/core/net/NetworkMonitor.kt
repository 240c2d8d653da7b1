/*
 * Reports which transport the device's default network uses, as a StateFlow of NetState. The flow
 * starts from one read made at construction. A default-network callback then re-reads the active
 * network on each availability, loss or capability change, whichever network the callback names.
 */
package com.lordenor.app.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Watches the real connectivity state (Wi-Fi vs ethernet vs none) and exposes it as a StateFlow. */
class NetworkMonitor(context: Context) {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * This needs cm already assigned, so it must stay declared below cm.
     */
    private val _state = MutableStateFlow(read())
    val state: StateFlow<NetState> = _state.asStateFlow()

    init {
        // If registration throws, the error is swallowed and state keeps its first value.
        runCatching {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) { _state.value = read() }
                override fun onLost(network: Network) { _state.value = read() }
                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) { _state.value = read() }
            })
        }
    }

    private fun read(): NetState {
        val active = runCatching { cm.getNetworkCapabilities(cm.activeNetwork) }.getOrNull()
        if (active == null) return NetState.NONE
        return when {
            // Ethernet wins when a network reports both Ethernet and Wi-Fi. A network with neither
            // transport and no internet capability counts as NONE.
            active.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetState.CABLE
            active.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetState.WIFI
            active.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetState.OTHER
            else -> NetState.NONE
        }
    }
}
