package com.talnemex.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.talnemex.baselib.app.ApplicationBase
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/** The device's connection state, as the active network reports it. */
object ConnectionManager {
    /** True while no network is available and connected. */
    @JvmStatic
    fun isOffline(): Boolean = ApplicationBase.GetConnectedNetworkInfo() == null

    /** The current status first, then each change, as the platform's network callbacks report them. */
    private val status: BehaviorSubject<ConnectionStatus> by lazy {
        val subject = BehaviorSubject.create(currentStatus())
        val context = ApplicationBase.getTypedInstance<ApplicationBase>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivity.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = subject.onNext(currentStatus())
            override fun onLost(network: Network) = subject.onNext(currentStatus())
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = subject.onNext(currentStatus())
        })
        subject
    }

    private fun currentStatus(): ConnectionStatus {
        val info = ApplicationBase.GetConnectedNetworkInfo() ?: return ConnectionStatus.DISCONNECTED
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> ConnectionStatus.CONNECTED_WIFI
            ConnectivityManager.TYPE_ETHERNET -> ConnectionStatus.CONNECTED_ETHERNET
            else -> ConnectionStatus.CONNECTED_MOBILE
        }
    }

    @JvmStatic
    fun observeConnection(): Observable<ConnectionStatus> = status.distinctUntilChanged()

    /** Completes as soon as any network is connected (at once if one already is). */
    @JvmStatic
    fun waitUntilConnected(): Completable =
        observeConnection().filter { it != ConnectionStatus.DISCONNECTED }.first().toCompletable()

    /** Subscribes to [single] once the device is connected. */
    @JvmStatic
    fun <T> waitUntilOnline(single: Single<T>): Single<T> = waitUntilConnected().andThen(single)
}
