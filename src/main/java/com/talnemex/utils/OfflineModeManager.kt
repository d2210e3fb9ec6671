/*
 * Holds an offline flag in a BehaviorSubject that starts false. onOfflineDetected, also reached
 * through onConnectionFailed, sets it true and registers a single connectivity receiver on the
 * application context. When that receiver sees any status but disconnected, onOnline unregisters
 * it and sets the flag back to false.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.talnemex.app.TvApplication
import com.talnemex.baselib.recievers.NetworkChangeReceiver
import rx.Observable
import rx.subjects.BehaviorSubject

/** Offline mode: on from a request that failed for want of a network until the device reports a connection again. */
object OfflineModeManager {

    /**
     * Starting at false gives isOffline a value before any failure, and new observers get the
     * current state at once.
     */
    private val offline = BehaviorSubject.create(false)
    private var receiver: BroadcastReceiver? = null

    @JvmStatic
    fun isOffline(): Boolean = offline.value

    @JvmStatic
    fun observeOffline(): Observable<Boolean> = offline.asObservable()

    @JvmStatic
    fun observeOfflineMode(): Observable<Boolean> = observeOffline()

    @JvmStatic
    fun onConnectionFailed() = onOfflineDetected()

    @JvmStatic
    @Synchronized
    fun onOfflineDetected() {
        offline.onNext(true)
        // While a receiver is already waiting, later failures only emit true again, so no second
        // receiver is registered.
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any status other than DISCONNECTED counts as back online.
                if (NetworkChangeReceiver.getConnectStatus(context) != NetworkChangeReceiver.OfflineCallback.DISCONNECTED) {
                    onOnline(context)
                }
            }
        }.also { TvApplication.appContext.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) }
    }

    @Synchronized
    private fun onOnline(context: Context) {
        receiver?.let { context.applicationContext.unregisterReceiver(it) }
        receiver = null
        offline.onNext(false)
    }
}
