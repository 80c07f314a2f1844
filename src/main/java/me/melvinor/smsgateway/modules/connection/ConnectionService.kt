/*
 * Tells whether the device has internet: status starts from the active network's capabilities
 * and follows the default network through ConnectivityManager callbacks for the app's lifetime.
 */
package me.melvinor.smsgateway.modules.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ConnectionService(context: Context) {
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val current = MutableLiveData(
        manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    )

    /** True while the default network offers internet. */
    val status: LiveData<Boolean> = current

    init {
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                current.postValue(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            override fun onLost(network: Network) {
                current.postValue(false)
            }
        })
    }
}
