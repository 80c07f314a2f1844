/*
 * Tells whether the device has internet: status starts from the active network's capabilities
 * and follows the networks that offer it through ConnectivityManager callbacks for the app's lifetime.
 */
package me.melvinor.smsgateway.modules.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ConnectionService(context: Context) {
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val current = MutableLiveData(hasInternet())

    /** True while the device has a network that offers internet. */
    val status: LiveData<Boolean> = current

    init {
        // registerDefaultNetworkCallback needs API 24; a request for internet works from minSdk 23.
        val internet = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        manager.registerNetworkCallback(internet, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                current.postValue(true)
            }

            override fun onLost(network: Network) {
                current.postValue(hasInternet())
            }
        })
    }

    private fun hasInternet(): Boolean =
        manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
